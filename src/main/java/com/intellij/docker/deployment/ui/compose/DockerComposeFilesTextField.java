/*
 * Keeps a list of file paths in a plain text field, converting between list and text on each read
 * and write, and can prefill it with the first default compose file found in a folder.
 */
package com.intellij.docker.deployment.ui.compose;

import com.intellij.docker.deployment.ui.DockerComposePaths;
import com.intellij.openapi.project.Project;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** The compose files of a run, the base file first, written as paths separated by ';'. */
public class DockerComposeFilesTextField extends JTextField {
  public DockerComposeFilesTextField(Project project, File file) {
  }

  /**
   * Splits on ';', trims each piece and drops empty ones, so "a.yml; ;b.yml;" gives [a.yml, b.yml]
   * and an empty field gives an empty list.
   */
  public List<String> getConfigurationFiles() {
    return Arrays.stream(getText().split(";")).map(String::trim).filter(it -> !it.isEmpty()).collect(Collectors.toList());
  }

  /**
   * Joins without spaces; reading back returns the same list as long as no path is blank or
   * contains ';'.
   */
  public void setConfigurationFiles(List<String> files) {
    setText(String.join(";", files));
  }

  /** Takes the first compose file of the folder by compose's default names. */
  public void initComposeFilePaths(String baseDir) {
    // Tries the default names in list order and keeps the first one that is an existing regular
    // file; when none exists the text is left as it was.
    DockerComposePaths.INSTANCE.getDEFAULT_FILE_NAMES().stream().map(name -> new File(baseDir, name)).filter(File::isFile).findFirst()
      .ifPresent(file -> setConfigurationFiles(List.of(file.getPath())));
  }

  public void addChangeListener(ChangeListener listener) {
    // Only insertions and removals notify the listener; the event's source is this anonymous
    // document listener, not the text field.
    getDocument().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { listener.stateChanged(new ChangeEvent(this)); }
      @Override public void removeUpdate(DocumentEvent e) { listener.stateChanged(new ChangeEvent(this)); }
      @Override public void changedUpdate(DocumentEvent e) { }
    });
  }
}
