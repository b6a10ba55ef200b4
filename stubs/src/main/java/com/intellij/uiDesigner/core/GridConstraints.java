// Stand-in for the form designer's GridConstraints (com.intellij.uiDesigner.core.GridConstraints): where a component
// sits in a GridLayoutManager grid and how it may be sized. Changes take effect at the next layout.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/**
 * Keeps where a component sits and its size policies, but drops minimumSize and maximumSize; the
 * real GridConstraints keeps both.
 */
public class GridConstraints {
  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;
  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  final int myRow;
  final int myColumn;
  final int myRowSpan;
  final int myColSpan;
  final int myAnchor;
  final int myFill;
  final int myHSizePolicy;
  private int myVSizePolicy;
  final Dimension myPreferredSize;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    myRow = row;
    myColumn = column;
    myRowSpan = rowSpan;
    myColSpan = colSpan;
    myAnchor = anchor;
    myFill = fill;
    myHSizePolicy = hSizePolicy;
    myVSizePolicy = vSizePolicy;
    myPreferredSize = preferredSize;
  }

  public int getVSizePolicy() {
    return myVSizePolicy;
  }

  public void setVSizePolicy(int policy) {
    myVSizePolicy = policy;
  }
}
