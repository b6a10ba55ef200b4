/*
 * A Swing form that edits a DockerContainerSettings object. $$$setupUI$$$ builds an 11-row grid of
 * controls. The constructor then wraps five table editors (port bindings, links, extra hosts,
 * volume bindings and environment variables) in collapsible sections placed in placeholder panels.
 * resetEditorFrom copies settings into the controls and applyEditorTo copies them back. The stored
 * settings version decides which controls are visible. Expanding or collapsing a section moves
 * spare vertical space between that section and a spacer row, and raises a change event through
 * the notification panel.
 */
package com.intellij.docker.remote;

import com.google.common.collect.Iterables;
import com.intellij.DynamicBundle;
import com.intellij.docker.agent.cli.model.CliParserBase;
import com.intellij.docker.deployment.ui.DockerRunOptionsField;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remote.settings.DockerExtraHostsEditor;
import com.intellij.docker.settings.DockerEnvVarsEditor;
import com.intellij.docker.settings.DockerLinksEditor;
import com.intellij.docker.settings.DockerPortBindingsEditor;
import com.intellij.docker.settings.DockerVolumeBindingsEditor;
import com.intellij.docker.settings.TableWithCardEditor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.ui.HideableDecorator;
import com.intellij.ui.UserActivityProviderComponent;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.EventDispatcher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerInterpreterContainerSettingsEditor extends SettingsEditor<DockerContainerSettings> {
  /**
   * Collapsed rows may shrink or grow but do not ask for spare space. The expanded policy adds
   * WANT_GROW, so the grid layout hands leftover vertical space to that row.
   */
  private static final int COLLAPSED_SIZE_POLICY = GridConstraints.SIZEPOLICY_CAN_SHRINK
    | GridConstraints.SIZEPOLICY_CAN_GROW;
  private static final int EXPANDED_SIZE_POLICY = GridConstraints.SIZEPOLICY_WANT_GROW
    | GridConstraints.SIZEPOLICY_CAN_SHRINK
    | GridConstraints.SIZEPOLICY_CAN_GROW;

  /**
   * These controls are created by $$$setupUI$$$; each placeholder panel becomes the host of one
   * collapsible table section.
   */
  private JPanel myMainPanel;
  private JPanel myPortBindingsPanelPlaceHolder;
  private JCheckBox myPublishAllPortsCheckBox;
  private JPanel myLinksPanelPlaceHolder;
  private JPanel myVolumeBindingsPanelPlaceHolder;
  private JPanel myEnvVarsPanelPlaceHolder;
  /**
   * Holds a NotificationPanel built in createUIComponents, which lets HideableDecoratorEx cast it
   * when firing change events.
   */
  private JPanel myNotificationPanel;
  private JLabel myNetworkModeLabel;
  private JTextField myNetworkModeField;
  private JCheckBox myDisableNetworkingCheckBox;
  private JPanel myExtraHostsPlaceHolder;
  private JBLabel myRunCliOptionsLabel;
  private DockerRunOptionsField myRunCliOptionsField;
  /**
   * Spacer in the last grid row that soaks up vertical slack while every table section is
   * collapsed.
   */
  private JPanel myVerticalSpacerPanel;

  private final DockerPortBindingsEditor myPortBindingsEditor;
  private final DockerLinksEditor myLinksEditor;
  private final DockerExtraHostsEditor myExtraHostsEditor;
  private final DockerVolumeBindingsEditor myVolumeBindingsEditor;
  private final DockerEnvVarsEditor myEnvVarsEditor;

  private final HideableDecorator myPortBindingsDecorator;
  private final HideableDecorator myLinksDecorator;
  private final HideableDecorator myExtraHostsDecorator;
  private final HideableDecorator myVolumeBindingsDecorator;
  private final HideableDecorator myEnvVarsDecorator;

  /**
   * Copied from the settings on reset and written back unchanged on apply; values of 2 or more
   * switch the visible controls in updateUI.
   */
  private int mySettingsVersion;

  public DockerInterpreterContainerSettingsEditor(@Nullable RemoteServer server) {
    // Must run first: it creates every control that the listeners and decorators below use, and
    // those fields are null until it returns.
    $$$setupUI$$$();

    // Checking "publish all ports" disables the explicit port-bindings table; unchecking it
    // enables the table again.
    myPublishAllPortsCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updatePortBindingsAvailability();
      }
    });

    // Checking "disable networking" disables the network mode text field.
    myDisableNetworkingCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateNetworkModeAvailability();
      }
    });

    // Each table editor is given to decorateEditor together with its placeholder, so it appears
    // under a titled, collapsible header in that placeholder's grid row.
    myPortBindingsEditor = new DockerPortBindingsEditor();
    myPortBindingsDecorator = decorateEditor(myPortBindingsPanelPlaceHolder,
                                             DockerBundle.message("DockerInterpreterContainerSettingsEditor.port.bindings"),
                                             myPortBindingsEditor);

    myLinksEditor = new DockerLinksEditor(server);
    myLinksDecorator = decorateEditor(myLinksPanelPlaceHolder,
                                      DockerBundle.message("DockerInterpreterContainerSettingsEditor.links"),
                                      myLinksEditor);

    myExtraHostsEditor = new DockerExtraHostsEditor();
    myExtraHostsDecorator = decorateEditor(myExtraHostsPlaceHolder,
                                           DockerBundle.message("DockerInterpreterContainerSettingsEditor.extra.hosts"),
                                           myExtraHostsEditor);

    myVolumeBindingsEditor = new DockerVolumeBindingsEditor(server);
    myVolumeBindingsDecorator = decorateEditor(myVolumeBindingsPanelPlaceHolder,
                                               DockerBundle.message("DockerInterpreterContainerSettingsEditor.volume.bindings"),
                                               myVolumeBindingsEditor);

    myEnvVarsEditor = new DockerEnvVarsEditor();
    myEnvVarsDecorator = decorateEditor(myEnvVarsPanelPlaceHolder,
                                        DockerBundle.message("DockerInterpreterContainerSettingsEditor.environment.variables"),
                                        myEnvVarsEditor);
  }

  /**
   * Fixes the table panel's preferred size at 500x100 and returns a HideableDecoratorEx that shows
   * that panel as collapsible content inside the placeholder.
   */
  private HideableDecorator decorateEditor(@NotNull JPanel panel,
                                           @NotNull @Nls String title,
                                           @NotNull TableWithCardEditor<?, ?> editor) {
    editor.getPanel().setPreferredSize(new Dimension(500, 100));
    return new HideableDecoratorEx(panel, title, editor);
  }

  private void updatePortBindingsAvailability() {
    boolean isEnabled = !myPublishAllPortsCheckBox.isSelected();
    myPortBindingsEditor.setEnabled(isEnabled);
  }

  private void updateNetworkModeAvailability() {
    myNetworkModeField.setEnabled(!myDisableNetworkingCheckBox.isSelected());
  }

  @Override
  protected void resetEditorFrom(@NotNull DockerContainerSettings settings) {
    // Each table gets the matching list from the settings.
    myPortBindingsEditor.setItems(settings.getPortBindings());
    myLinksEditor.setItems(settings.getLinks());
    myExtraHostsEditor.setItems(settings.getExtraHosts());
    myVolumeBindingsEditor.setItems(settings.getVolumeBindings());
    myEnvVarsEditor.setItems(settings.getEnvVars());

    // A section starts expanded only when it has entries; for example, no environment variables
    // leaves that section collapsed.
    myPortBindingsDecorator.setOn(!settings.getPortBindings().isEmpty());
    myLinksDecorator.setOn(!settings.getLinks().isEmpty());
    myExtraHostsDecorator.setOn(!settings.getExtraHosts().isEmpty());
    myVolumeBindingsDecorator.setOn(!settings.getVolumeBindings().isEmpty());
    myEnvVarsDecorator.setOn(!settings.getEnvVars().isEmpty());

    myPublishAllPortsCheckBox.setSelected(settings.isPublishAllPorts());
    myDisableNetworkingCheckBox.setSelected(settings.isNetworkDisabled());
    myNetworkModeField.setText(settings.getNetworkMode());
    // A null run-options string is shown as an empty field.
    myRunCliOptionsField.setText(StringUtil.notNullize(settings.getRunCliOptions()));
    mySettingsVersion = settings.getVersion();

    // These run after the checkboxes are set in code, because JToggleButton.setSelected fires no
    // ActionEvent, so the listeners added in the constructor would not update the enabled state.
    updatePortBindingsAvailability();
    updateNetworkModeAvailability();

    // Must follow the assignment of mySettingsVersion, since updateUI reads it.
    updateUI();
  }

  @Override
  protected void applyEditorTo(@NotNull DockerContainerSettings settings) throws ConfigurationException {
    // Every control is written back, including those hidden for the current version, so values for
    // hidden fields are kept as they were loaded.
    settings.setPublishAllPorts(myPublishAllPortsCheckBox.isSelected());
    settings.setPortBindings(myPortBindingsEditor.getItems());
    settings.setLinks(myLinksEditor.getItems());
    settings.setExtraHosts(myExtraHostsEditor.getItems());
    settings.setVolumeBindings(myVolumeBindingsEditor.getItems());
    settings.setEnvVars(myEnvVarsEditor.getItems());

    settings.setNetworkDisabled(myDisableNetworkingCheckBox.isSelected());
    settings.setNetworkMode(myNetworkModeField.getText());
    // Writing back the version read in resetEditorFrom leaves the version unchanged by editing.
    settings.setVersion(mySettingsVersion);
    settings.setRunCliOptions(myRunCliOptionsField.getText());
  }

  @Nullable
  public ValidationInfo doValidate() {
    try {
      myRunCliOptionsField.getParsedOptions();
      return null;
    }
    catch (ParseException | CliParserBase.IllegalOptionException e) {
      return new ValidationInfo(e.getLocalizedMessage(), myRunCliOptionsField);
    }
  }

  private void updateUI() {
    // With version 1, the disable-networking checkbox, network mode, links and extra hosts are
    // shown and run options are hidden. With version 2 or higher this is reversed. Port bindings,
    // publish-all, volumes and environment variables stay visible in both cases.
    boolean isV2 = mySettingsVersion >= 2;
    myDisableNetworkingCheckBox.setVisible(!isV2);
    myNetworkModeLabel.setVisible(!isV2);
    myNetworkModeField.setVisible(!isV2);
    myLinksPanelPlaceHolder.setVisible(!isV2);
    myExtraHostsPlaceHolder.setVisible(!isV2);
    myRunCliOptionsLabel.setVisible(isV2);
    myRunCliOptionsField.setVisible(isV2);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Returns the grid panel built by $$$setupUI$$$, so the constructor must have run it.
    return myMainPanel;
  }

  /**
   * Called at the start of $$$setupUI$$$, which builds these custom components before the rest of
   * that method adds them to the grid.
   */
  private void createUIComponents() {
    myRunCliOptionsField = new DockerRunOptionsField(null);
    myNotificationPanel = new NotificationPanel();
  }

  /**
   * A collapsible header that also adjusts grid size policies. An expanded section asks for extra
   * vertical space and the spacer gives it up. A collapsed section gives its space up, and the
   * spacer takes the slack back only once every section is collapsed.
   */
  private class HideableDecoratorEx extends HideableDecorator {
    /**
     * The placeholder panel whose grid constraints are changed on expand and collapse.
     */
    private final JPanel myPanel;

    HideableDecoratorEx(JPanel myPanel, @Nls String title, TableWithCardEditor editor) {
      super(myPanel, title, true);
      this.myPanel = myPanel;
      setContentComponent(editor.getPanel());
    }

    @Override
    protected void on() {
      super.on();
      ((NotificationPanel)myNotificationPanel).stateChanged();
      final GridLayoutManager layoutManager = (GridLayoutManager)myMainPanel.getLayout();
      GridConstraints networkPanel = layoutManager.getConstraintsForComponent(myPanel);
      networkPanel.setVSizePolicy(EXPANDED_SIZE_POLICY);

      GridConstraints spacerPanel = layoutManager.getConstraintsForComponent(myVerticalSpacerPanel);
      // Stops the spacer from competing for spare height with the section that was just expanded.
      spacerPanel.setVSizePolicy(COLLAPSED_SIZE_POLICY);
    }

    @Override
    protected void off() {
      super.off();
      ((NotificationPanel)myNotificationPanel).stateChanged();
      final GridLayoutManager layoutManager = (GridLayoutManager)myMainPanel.getLayout();
      GridConstraints networkPanel = layoutManager.getConstraintsForComponent(myPanel);
      networkPanel.setVSizePolicy(COLLAPSED_SIZE_POLICY);
      // For example, with ports and environment variables both expanded, collapsing ports leaves
      // the spacer shrunk because environment variables is still open; collapsing environment
      // variables afterwards makes every section collapsed, so the spacer grows again.
      if (areAllEditorsCollapsed()) {
        GridConstraints spacerPanel = layoutManager.getConstraintsForComponent(myVerticalSpacerPanel);
        spacerPanel.setVSizePolicy(EXPANDED_SIZE_POLICY);
      }
    }
  }

  /**
   * An empty panel in grid row 9 that acts as a UserActivityProviderComponent. Its only job is to
   * forward stateChanged calls to the registered ChangeListeners.
   */
  private class NotificationPanel extends JPanel implements UserActivityProviderComponent {

    private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);

    @Override
    public void addChangeListener(@NotNull ChangeListener changeListener) {
      // Registering with the editor as the parent disposable removes the listener when the editor
      // is disposed.
      myEventDispatcher.addListener(changeListener, DockerInterpreterContainerSettingsEditor.this);
    }

    @Override
    public void removeChangeListener(@NotNull ChangeListener changeListener) {
      myEventDispatcher.removeListener(changeListener);
    }

    public void stateChanged() {
      myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
    }
  }

  private boolean areAllEditorsCollapsed() {
    // A null decorator counts as not collapsed, so the result is false while any decorator field
    // is still unassigned.
    return Iterables.all(getAllDecorators(), (input) -> input != null && (!input.isExpanded()));
  }

  @NotNull
  private Iterable<HideableDecorator> getAllDecorators() {
    // Lists all five section decorators in a fixed order, which areAllEditorsCollapsed checks
    // together.
    return Arrays.asList(myPortBindingsDecorator, myLinksDecorator, myExtraHostsDecorator, myVolumeBindingsDecorator, myEnvVarsDecorator);
  }

  /**
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myMainPanel = new JPanel();
    // Grid rows are 0 disable networking, 1 network mode label and field, 2 publish all ports, 3
    // ports, 4 links, 5 extra hosts, 6 volumes, 7 environment variables, 8 run options label and
    // field, 9 notification panel, and 10 spacer.
    myMainPanel.setLayout(new GridLayoutManager(11, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myLinksPanelPlaceHolder = new JPanel();
    myLinksPanelPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myLinksPanelPlaceHolder, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myVolumeBindingsPanelPlaceHolder = new JPanel();
    myVolumeBindingsPanelPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myVolumeBindingsPanelPlaceHolder,
                    new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myEnvVarsPanelPlaceHolder = new JPanel();
    myEnvVarsPanelPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myEnvVarsPanelPlaceHolder, new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                   GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                   GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myPortBindingsPanelPlaceHolder = new JPanel();
    myPortBindingsPanelPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myPortBindingsPanelPlaceHolder, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                                        GridConstraints.FILL_BOTH,
                                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                        GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                        GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myPublishAllPortsCheckBox = new JCheckBox();
    this.$$$loadButtonText$$$(myPublishAllPortsCheckBox, DynamicBundle
      .getBundle("messages/DockerBundle", DockerInterpreterContainerSettingsEditor.class)
      .getString("DockerInterpreterContainerSettingsEditor.publish.all.ports.text"));
    myMainPanel.add(myPublishAllPortsCheckBox, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST,
                                                                   GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                              GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMainPanel.add(myNotificationPanel, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             null, null, null));
    myNetworkModeLabel = new JLabel();
    this.$$$loadLabelText$$$(myNetworkModeLabel, DynamicBundle
      .getBundle("messages/DockerBundle", DockerInterpreterContainerSettingsEditor.class)
      .getString("DockerInterpreterContainerSettingsEditor.network.mode.text"));
    myMainPanel.add(myNetworkModeLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                           null, null));
    myNetworkModeField = new JTextField();
    // The Dimension is the preferred size: 150 pixels wide, with -1 leaving the height at its
    // default.
    myMainPanel.add(myNetworkModeField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                            GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                            GridConstraints.SIZEPOLICY_FIXED, null,
                                                            new Dimension(150, -1), null));
    myDisableNetworkingCheckBox = new JCheckBox();
    this.$$$loadButtonText$$$(myDisableNetworkingCheckBox,
                              DynamicBundle.getBundle("messages/DockerBundle", DockerInterpreterContainerSettingsEditor.class)
                                .getString("DockerInterpreterContainerSettingsEditor.disable.networking.text"));
    myMainPanel.add(myDisableNetworkingCheckBox, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                     GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                     GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myExtraHostsPlaceHolder = new JPanel();
    myExtraHostsPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myExtraHostsPlaceHolder, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myVerticalSpacerPanel = new JPanel();
    myVerticalSpacerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The spacer starts with WANT_GROW vertically, so it takes the slack until a section is
    // expanded.
    myMainPanel.add(myVerticalSpacerPanel, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                               GridConstraints.SIZEPOLICY_FIXED,
                                                               GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                               GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myRunCliOptionsLabel = new JBLabel();
    this.$$$loadLabelText$$$(myRunCliOptionsLabel, DynamicBundle
      .getBundle("messages/DockerBundle", DockerInterpreterContainerSettingsEditor.class)
      .getString("DockerInterpreterContainerSettingsEditor.run.options.text"));
    myMainPanel.add(myRunCliOptionsLabel, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                              null, null));
    myMainPanel.add(myRunCliOptionsField, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                              GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                              GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                              null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same panel as createEditor.
    return myMainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    // Removes '&' markers from the text and takes the character after the first single '&' as the
    // mnemonic, at its index in the result. A doubled "&&" becomes one literal '&', and a trailing
    // '&' is dropped. For example, "&Mode" gives the text "Mode" with mnemonic 'M' at index 0,
    // while "A&&B" gives "A&B" with no mnemonic.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    // Parses the text the same way as $$$loadLabelText$$$, but sets the mnemonic with setMnemonic,
    // which a button uses as its keyboard shortcut.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
