/*
 * A modal dialog around the container settings editor. The constructor builds the editor, lays it
 * out at a scaled preferred width, loads the given settings into it and ties the editor's disposal
 * to the dialog. Validation is passed to the editor, and OK writes the edited values back into the
 * same settings object the caller supplied.
 */
package com.intellij.docker.remote;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerInterpreterContainerSettingsEditorDialog extends DialogWrapper {

  private final static int PREFERRED_WIDTH = 500;

  private final JPanel myWholePanel;

  private final DockerInterpreterContainerSettingsEditor myEditor;

  @NotNull private final DockerContainerSettings mySettings;

  public DockerInterpreterContainerSettingsEditorDialog(@Nullable RemoteServer server, @NotNull DockerContainerSettings settings) {
    // A null project means the dialog is not tied to any project.
    super((Project)null);

    mySettings = settings;

    myEditor = new DockerInterpreterContainerSettingsEditor(server);

    myWholePanel = new JPanel();
    final GroupLayout layout = new GroupLayout(myWholePanel);
    myWholePanel.setLayout(layout);
    GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
    GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
    layout.setHorizontalGroup(hGroup);
    layout.setVerticalGroup(vGroup);

    // JBUI.scale makes the 500-pixel width follow the screen's scale factor.
    int preferredWidth = JBUI.scale(PREFERRED_WIDTH);
    hGroup.addComponent(myEditor.getComponent(),
                        GroupLayout.DEFAULT_SIZE, preferredWidth, GroupLayout.DEFAULT_SIZE);
    vGroup.addComponent(myEditor.getComponent());
    myWholePanel.add(myEditor.getComponent(), BorderLayout.CENTER);
    myEditor.resetFrom(settings);
    // The editor is disposed together with the dialog, which also removes the notification panel's
    // listeners.
    Disposer.register(getDisposable(), myEditor);

    setTitle(DockerBundle.message("DockerInterpreterContainerSettingsEditorDialog.title"));
    // Must come after the panel is built, because init calls createCenterPanel.
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    return myWholePanel;
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    return myEditor.doValidate();
  }

  @Override
  protected void doOKAction() {
    try {
      // Values are written into the caller's settings object in place. A ConfigurationException is
      // ignored, and the dialog closes in either case.
      myEditor.applyTo(mySettings);
    }
    catch (ConfigurationException ignore) {
    }
    super.doOKAction();
  }
}
