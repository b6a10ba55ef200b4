/*
 * Lets the user edit the hostname and IP of one DockerExtraHost in a small two-row form. The
 * constructor builds the panel and text fields once through setupUI, and createComponent returns
 * that same panel. reset copies the host's values into the fields. apply checks both fields and
 * writes them back, leaving the host unchanged if either field is empty. Label texts come from the
 * Docker message bundle and pass through loadLabelText, which turns an ampersand marker into a
 * keyboard mnemonic.
 */
package com.intellij.docker.remote.settings;

import com.intellij.DynamicBundle;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class DockerExtraHostConfigurable implements Configurable {
  
  /**
   * The entry being edited: apply changes this object directly instead of returning a new one.
   */
  private final DockerExtraHost myExtraHost;
  private JPanel myMainPanel;
  private JTextField myHostnameTextField;
  private JTextField myIPTextField;

  public DockerExtraHostConfigurable(DockerExtraHost extraHost) {
    myExtraHost = extraHost;
    // Builds the panel and both text fields, which createComponent, reset and apply all use
    // without a null check.
    setupUI();
  }

  @Nls
  @Override
  public String getDisplayName() {
    return IdeBundle.message("configurable.DockerExtraHostConfigurable.display.name");
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myMainPanel;
  }

  @Override
  public boolean isModified() {
    // Reports a change on every call, whatever the fields contain.
    return true;
  }

  @Override
  public void apply() throws ConfigurationException {
    String hostname = myHostnameTextField.getText();
    String ip = myIPTextField.getText();
    // The hostname is checked first, so when both fields are empty only the hostname error is
    // shown. StringUtil.isEmpty rejects null and "", but a value made only of spaces passes.
    if (StringUtil.isEmpty(hostname)) {
      throw new ConfigurationException(DockerBundle.message("DockerExtraHostConfigurable.error.hostname.required"));
    }
    if (StringUtil.isEmpty(ip)) {
      throw new ConfigurationException(DockerBundle.message("DockerExtraHostConfigurable.error.ip.required"));
    }
    // Reached only when both checks pass, so a failed apply never leaves the host half updated.
    myExtraHost.setHostname(hostname);
    myExtraHost.setIP(ip);
  }

  @Override
  public void reset() {
    myHostnameTextField.setText(myExtraHost.getHostname());
    myIPTextField.setText(  myExtraHost.getIP());
  }

  private void setupUI() {
    JPanel myMainPanel_ = new JPanel();
    myMainPanel = myMainPanel_;
    // Three rows by two columns: hostname in row 0, IP in row 1, and in row 2 a spacer that takes
    // the spare height so the fields stay at the top.
    myMainPanel_.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JBLabel jBLabel1 = new JBLabel();
    loadLabelText(jBLabel1, DynamicBundle.getBundle("messages/DockerBundle", DockerExtraHostConfigurable.class).getString("DockerExtraHostConfigurable.hostname.text"));
    myMainPanel_.add(jBLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myMainPanel_.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    JTextField jTextField1 = new JTextField();
    myHostnameTextField = jTextField1;
    // Preferred width is 150, and the -1 leaves the height to the layout. The field grows sideways
    // with the panel.
    myMainPanel_.add(jTextField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    JBLabel jBLabel2 = new JBLabel();
    loadLabelText(jBLabel2, DynamicBundle.getBundle("messages/DockerBundle", DockerExtraHostConfigurable.class).getString("DockerExtraHostConfigurable.ip.text"));
    myMainPanel_.add(jBLabel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    JTextField jTextField2 = new JTextField();
    myIPTextField = jTextField2;
    myMainPanel_.add(jTextField2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    // Ties each label to its field, so the label's mnemonic moves focus to that field.
    jBLabel1.setLabelFor(jTextField1);
    jBLabel2.setLabelFor(jTextField2);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * Strips the ampersand markers and makes the first marked character the mnemonic. A doubled
   * ampersand gives one literal ampersand, and a lone trailing one is dropped. Example: "&Host &&
   * IP" becomes "Host & IP" with mnemonic 'H' at index 0.
   */
  private void loadLabelText(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;

    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // Taken from the stripped result, not from the source text, so the index stays right
          // after earlier markers are removed.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
