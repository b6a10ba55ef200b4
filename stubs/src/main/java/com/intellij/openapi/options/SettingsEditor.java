// Stand-in for the IDE's SettingsEditor (com.intellij.openapi.options.SettingsEditor): an editor component for
// settings of type T, made on first use, loaded with resetFrom and written back with applyTo.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> implements Disposable {
  private final List<Runnable> myListeners = new CopyOnWriteArrayList<>();
  private JComponent myEditorComponent;

  protected abstract void resetEditorFrom(Settings s);

  protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

  protected abstract JComponent createEditor();

  protected void disposeEditor() {
  }

  public final JComponent getComponent() {
    if (myEditorComponent == null) myEditorComponent = createEditor();
    return myEditorComponent;
  }

  public final void resetFrom(Settings s) {
    getComponent();
    resetEditorFrom(s);
  }

  public final void applyTo(Settings s) throws ConfigurationException {
    getComponent();
    applyEditorTo(s);
  }

  /** Called by the editor when what it shows changes; listeners are told in the order added. */
  protected final void fireEditorStateChanged() {
    myListeners.forEach(Runnable::run);
  }

  /**
   * Listeners are plain Runnables in this stub; the IDE's take a SettingsEditorListener.
   */
  public final void addSettingsEditorListener(Runnable listener) {
    myListeners.add(listener);
  }

  @Override
  public final void dispose() {
    disposeEditor();
    myListeners.clear();
  }

  public final boolean isDisposed() {
    return Disposer.isDisposed(this);
  }
}
