// Stand-in for the IDE's EnvironmentVariablesTextFieldWithBrowseButton (com.intellij.execution.configuration): a text
// field of environment variables written NAME=value;NAME2=value2.
package com.intellij.execution.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a plain text field with no browse button or editing dialog, unlike the IDE's class,
 * which extends TextFieldWithBrowseButton.
 */
public class EnvironmentVariablesTextFieldWithBrowseButton extends JTextField {
  private boolean passParentEnvs = true;

  public EnvironmentVariablesData getData() {
    return EnvironmentVariablesData.create(getEnvs(), passParentEnvs);
  }

  public void setData(EnvironmentVariablesData data) {
    passParentEnvs = data.isPassParentEnvs();
    setText(data.getEnvs().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(";")));
  }

  public Map<String, String> getEnvs() {
    Map<String, String> envs = new LinkedHashMap<>();
    for (String item : getText().split(";")) {
      int eq = item.indexOf('=');
      if (eq > 0) envs.put(item.substring(0, eq).trim(), item.substring(eq + 1));
    }
    return envs;
  }

  public void addChangeListener(ChangeListener listener) {
    getDocument().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { listener.stateChanged(new ChangeEvent(this)); }
      @Override public void removeUpdate(DocumentEvent e) { listener.stateChanged(new ChangeEvent(this)); }
      @Override public void changedUpdate(DocumentEvent e) { }
    });
  }
}
