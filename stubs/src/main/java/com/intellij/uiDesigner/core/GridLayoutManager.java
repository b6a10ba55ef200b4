// Stand-in for the form designer's GridLayoutManager (com.intellij.uiDesigner.core.GridLayoutManager): a grid of rows
// and columns, laid out by a GridBagLayout made afresh from each component's GridConstraints; a cell whose size
// policy wants to grow takes the spare space.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lays out through a GridBagLayout whose constraints are rebuilt from each GridConstraints on
 * every size query and layout. The row and column counts and the same-size flags are ignored.
 */
public class GridLayoutManager implements LayoutManager2 {
  private static final int DEFAULT_GAP = 5;
  private final Insets myMargin;
  private final int myHGap;
  private final int myVGap;
  private final Map<Component, GridConstraints> myConstraints = new LinkedHashMap<>();
  private final GridBagLayout myDelegate = new GridBagLayout();

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
    myMargin = margin;
    myHGap = hGap < 0 ? DEFAULT_GAP : hGap;
    myVGap = vGap < 0 ? DEFAULT_GAP : vGap;
  }

  public GridConstraints getConstraintsForComponent(Component component) {
    return myConstraints.get(component);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    // Takes any cell without checking that it fits the declared row and column counts, unlike the
    // real GridLayoutManager, which throws IllegalArgumentException for a cell out of the grid.
    myConstraints.put(comp, (GridConstraints)constraints);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myConstraints.remove(comp);
    myDelegate.removeLayoutComponent(comp);
  }

  private void sync() {
    myConstraints.forEach((component, c) -> {
      GridBagConstraints g = new GridBagConstraints();
      g.gridx = c.myColumn;
      g.gridy = c.myRow;
      g.gridwidth = c.myColSpan;
      g.gridheight = c.myRowSpan;
      g.fill = new int[]{GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH}[c.myFill];
      g.anchor = switch (c.myAnchor) {
        case GridConstraints.ANCHOR_NORTH -> GridBagConstraints.NORTH;
        case GridConstraints.ANCHOR_SOUTH -> GridBagConstraints.SOUTH;
        case GridConstraints.ANCHOR_EAST -> GridBagConstraints.EAST;
        case GridConstraints.ANCHOR_WEST -> GridBagConstraints.WEST;
        default -> GridBagConstraints.CENTER;
      };
      g.weightx = (c.myHSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
      g.weighty = (c.getVSizePolicy() & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
      g.insets = new Insets(c.myRow == 0 ? 0 : myVGap, c.myColumn == 0 ? 0 : myHGap, 0, 0);
      // Only a preferred width is honoured, as extra horizontal padding; a preferred height has no
      // effect here.
      if (c.myPreferredSize != null && c.myPreferredSize.width > 0) {
        g.ipadx = Math.max(0, c.myPreferredSize.width - component.getPreferredSize().width);
      }
      myDelegate.setConstraints(component, g);
    });
  }

  private Dimension withMargin(Dimension size) {
    return new Dimension(size.width + myMargin.left + myMargin.right, size.height + myMargin.top + myMargin.bottom);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    sync();
    return withMargin(myDelegate.preferredLayoutSize(parent));
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    sync();
    return withMargin(myDelegate.minimumLayoutSize(parent));
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public void layoutContainer(Container parent) {
    sync();
    myDelegate.layoutContainer(parent);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
    myDelegate.invalidateLayout(target);
  }
}
