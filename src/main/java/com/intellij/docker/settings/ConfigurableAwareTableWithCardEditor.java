package com.intellij.docker.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.remoteServer.util.Column;

/**
 * A table whose selected item is edited in its own settings page, shown below the table. What the page holds is
 * applied to the item when the selection moves and when the items are read; a page that refuses (a
 * {@link ConfigurationException}) leaves its item as it was.
 */
public abstract class ConfigurableAwareTableWithCardEditor<T, C extends Column<T>> extends TableWithCardEditor<T, C> {
  private Configurable myCurrent;

  protected ConfigurableAwareTableWithCardEditor(C[] columns) {
    super(columns);
  }

  protected abstract Configurable createItemConfigurable(T item);

  @Override
  protected void selectionChanged(T item) {
    // The outgoing item's page is applied first; replacing myCurrent before this would lose its
    // edits.
    applyCurrent();
    myCurrent = item == null ? null : createItemConfigurable(item);
    // reset fills the new page from its item before the page's component is shown.
    if (myCurrent != null) myCurrent.reset();
    setCard(myCurrent == null ? null : myCurrent.createComponent());
  }

  @Override
  protected void stopEditing() {
    super.stopEditing();
    applyCurrent();
  }

  private void applyCurrent() {
    // A page with no changes is never applied.
    if (myCurrent == null || !myCurrent.isModified()) return;
    try {
      myCurrent.apply();
      // Applying may change the cells of the item's row, so the table is redrawn.
      myTable.repaint();
    }
    catch (ConfigurationException ignored) {
    }
  }
}
