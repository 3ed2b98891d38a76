package org.velreto.widgets;

import java.awt.Color;

/**
 * The colors the program's widgets share.
 */
public class Colors {
  public static final Color ITEM_GRAY = new Color(238, 238, 238);
  public static final Color LBLUE = new Color(220, 235, 255);
}
