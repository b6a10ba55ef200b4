package com.intellij.docker.settings;

import com.intellij.remoteServer.util.Column;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A table of items, one column per {@link Column}, with buttons to add, copy and remove items. The table edits copies
 * of the items it was given: {@link #getItems()} returns them as they are now, the given list is left alone. Below the
 * table, subclasses may show an editor card for the selected item ({@link #setCard}).
 */
public abstract class TableWithCardEditor<T, C extends Column<T>> {
  private final C[] myColumns;
  private final List<T> myItems = new ArrayList<>();
  private final ItemsModel myModel = new ItemsModel();
  protected final JTable myTable;
  private final JPanel myButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
  private final JPanel myCard = new JPanel(new BorderLayout());
  private final JPanel myPanel = new JPanel(new BorderLayout());

  protected TableWithCardEditor(C[] columns) {
    myColumns = columns;
    myTable = new JTable(myModel);
    // Single selection, so getSelectedItem and selectionChanged always deal with at most one item.
    myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myTable.getSelectionModel().addListSelectionListener(e -> {
      // Only reacts once the selection has settled, so selectionChanged runs once per move rather
      // than for each step of it.
      if (!e.getValueIsAdjusting()) selectionChanged(getSelectedItem());
    });
    myButtons.add(button("+", () -> addItem(createItem())));
    myButtons.add(button("Copy", () -> {
      T selected = getSelectedItem();
      // Copy does nothing when no row is selected.
      if (selected != null) addItem(cloneItem(selected));
    }));
    myButtons.add(button("\u2212", () -> {
      int row = myTable.getSelectedRow();
      if (row < 0) return;
      // Pending edits are committed while the row still holds its item.
      stopEditing();
      // Removes by index; myItems and the table rows share the same indices.
      myItems.remove(row);
      myModel.fireTableRowsDeleted(row, row);
    }));
    myPanel.add(myButtons, BorderLayout.NORTH);
    myPanel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    myPanel.add(myCard, BorderLayout.SOUTH);
  }

  protected abstract T createItem();

  protected abstract T cloneItem(T item);

  /** The selected item changed (null: none); the card shows what fits it. */
  protected void selectionChanged(T item) {
  }

  /** The editor work of the selection, before the items are read or the selection moves. */
  protected void stopEditing() {
    // Commits rather than cancels the cell being typed into, so the typed text reaches setValueAt.
    if (myTable.isEditing()) myTable.getCellEditor().stopCellEditing();
  }

  protected final void setCard(javax.swing.JComponent card) {
    // The card area holds at most one component at a time.
    myCard.removeAll();
    if (card != null) myCard.add(card, BorderLayout.CENTER);
    myCard.revalidate();
    myCard.repaint();
  }

  protected final T getSelectedItem() {
    int row = myTable.getSelectedRow();
    // The selected row indexes myItems directly. This holds because the table is created without a
    // row sorter.
    return row < 0 ? null : myItems.get(row);
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public void setItems(List<T> items) {
    myItems.clear();
    for (T item : items) myItems.add(cloneItem(item));
    myModel.fireTableDataChanged();
  }

  public List<T> getItems() {
    // Text still being typed into a cell is committed first, so callers see it.
    stopEditing();
    // A new list on every call. Its elements are the table's own items, not further copies.
    return new ArrayList<>(myItems);
  }

  public void setEnabled(boolean enabled) {
    myTable.setEnabled(enabled);
    // Only the table and the buttons are switched; the card's component is left as it is.
    for (var button : myButtons.getComponents()) button.setEnabled(enabled);
  }

  private void addItem(T item) {
    stopEditing();
    myItems.add(item);
    // A new item is always appended as the last row.
    int row = myItems.size() - 1;
    myModel.fireTableRowsInserted(row, row);
    // Selecting the new row fires selectionChanged for it.
    myTable.getSelectionModel().setSelectionInterval(row, row);
  }

  private static JButton button(String text, Runnable action) {
    JButton button = new JButton(text);
    button.addActionListener(e -> action.run());
    return button;
  }

  private class ItemsModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      // The model reads myItems live. Every change to the list needs a matching fire call, or the
      // table shows stale rows.
      return myItems.size();
    }

    @Override
    public int getColumnCount() {
      return myColumns.length;
    }

    @Override
    public String getColumnName(int column) {
      return myColumns[column].getName();
    }

    @Override
    public Object getValueAt(int row, int column) {
      return myColumns[column].getColumnValue(myItems.get(row));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return myColumns[column].isCellEditable(myItems.get(row));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      // The column decides how the entered value is turned into the item's field.
      myColumns[column].setColumnValue(myItems.get(row), value);
    }
  }
}
