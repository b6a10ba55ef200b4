// Stand-in for the IDE's DialogWrapper (com.intellij.openapi.ui.DialogWrapper): a modal Swing dialog built by init()
// from createCenterPanel() (and createNorthPanel()) with a row of buttons from createActions(). OK runs doValidate()
// first and keeps the dialog open, showing the message, while it returns an error; the check is also re-run while the
// dialog is shown, to keep OK enabled or not. The dialog's Disposable is disposed when it closes. The dialog is packed to
// its content's preferred size (again by pack()), and grows while shown when its content comes to need more room.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Every constructor leaves the dialog without an owner window unless a parent component is given,
 * because the project is ignored here; the IDE's dialog uses the project to find its parent
 * window.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int NEXT_USER_EXIT_CODE = 2;
  /** An action's key: true makes its button the default one. */
  public static final String DEFAULT_ACTION = "DefaultAction";

  private final JDialog myDialog;
  private final Disposable myDisposable = Disposer.newDisposable("DialogWrapper");
  private final JLabel myErrorLabel = new JLabel();
  private final Timer myValidationTimer = new Timer(300, e -> updateValidation());
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myClosed;

  protected final Action myOKAction = new DialogWrapperAction("OK") {
    @Override
    protected void doAction(ActionEvent e) {
      ValidationInfo info = doValidate();
      if (info != null) {
        showError(info);
        return;
      }
      doOKAction();
    }
  };

  protected final Action myCancelAction = new DialogWrapperAction("Cancel") {
    @Override
    protected void doAction(ActionEvent e) {
      doCancelAction();
    }
  };

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  protected DialogWrapper(boolean canBeParent) {
    this((Project)null, canBeParent);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    this((Component)null, canBeParent);
  }

  /**
   * The canBeParent argument is ignored in this stub; the IDE's dialog uses it to decide whether
   * other dialogs may open on top of it.
   */
  protected DialogWrapper(Component parent, boolean canBeParent) {
    Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
    myDialog = new JDialog(owner, JDialog.DEFAULT_MODALITY_TYPE);
    myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    myErrorLabel.setForeground(Color.RED);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() {
    return null;
  }

  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction()};
  }

  protected void init() {
    JPanel content = new JPanel(new BorderLayout(0, 8)) {
      @Override
      public void doLayout() {
        super.doLayout();
        // a row made visible while the dialog shows: the dialog grows to take it in
        Dimension preferred = getPreferredSize();
        if (myDialog.isShowing() && (preferred.width > getWidth() || preferred.height > getHeight())) SwingUtilities.invokeLater(() -> {
          myDialog.setSize(myDialog.getWidth() + Math.max(0, preferred.width - getWidth()), myDialog.getHeight() + Math.max(0, preferred.height - getHeight()));
          myDialog.validate();
        });
      }
    };
    content.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
    JComponent north = createNorthPanel();
    if (north != null) content.add(north, BorderLayout.NORTH);
    JComponent center = createCenterPanel();
    if (center != null) content.add(center, BorderLayout.CENTER);
    JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorLabel, BorderLayout.NORTH);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) {
      JButton button = new JButton(action);
      buttons.add(button);
      if (action == myOKAction || Boolean.TRUE.equals(action.getValue(DEFAULT_ACTION))) myDialog.getRootPane().setDefaultButton(button);
    }
    south.add(buttons, BorderLayout.SOUTH);
    content.add(south, BorderLayout.SOUTH);
    myDialog.setContentPane(content);
    myDialog.pack();
  }

  protected ValidationInfo doValidate() {
    return null;
  }

  protected void initValidation() {
    updateValidation();
  }

  private void updateValidation() {
    ValidationInfo info = doValidate();
    showError(info);
    myOKAction.setEnabled(info == null || info.okEnabled);
  }

  private void showError(ValidationInfo info) {
    myErrorLabel.setText(info == null ? "" : info.message);
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public final void close(int exitCode) {
    if (myClosed) return;
    myClosed = true;
    myExitCode = exitCode;
    myValidationTimer.stop();
    myDialog.dispose();
    Disposer.dispose(myDisposable);
  }

  public void show() {
    myDialog.setLocationRelativeTo(myDialog.getOwner());
    // The 300 ms check of doValidate starts whenever the dialog shows, whether or not
    // initValidation was called; the IDE's dialog re-checks while shown only after initValidation.
    myValidationTimer.start();
    myDialog.setVisible(true);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isShowing() {
    return myDialog.isShowing();
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public Action getOKAction() {
    return myOKAction;
  }

  public Action getCancelAction() {
    return myCancelAction;
  }

  public void setOKActionEnabled(boolean enabled) {
    myOKAction.setEnabled(enabled);
  }

  public void setOKButtonText(String text) {
    myOKAction.putValue(Action.NAME, text);
  }

  public void setCancelButtonText(String text) {
    myCancelAction.putValue(Action.NAME, text);
  }

  public String getTitle() {
    return myDialog.getTitle();
  }

  public void setTitle(String title) {
    myDialog.setTitle(title);
  }

  public boolean isResizable() {
    return myDialog.isResizable();
  }

  public void setResizable(boolean resizable) {
    myDialog.setResizable(resizable);
  }

  public void pack() {
    myDialog.pack();
  }

  public Window getWindow() {
    return myDialog;
  }

  public JRootPane getRootPane() {
    return myDialog.getRootPane();
  }

  public JComponent getContentPanel() {
    return (JComponent)myDialog.getContentPane();
  }

  /** An action of the dialog's button row: its work is doAction. */
  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }
}
