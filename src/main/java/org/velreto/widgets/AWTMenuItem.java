package org.velreto.widgets;

import java.awt.MenuItem;

/**
 * A menu item of an AWT console: the AWT twin of SwingMenuItem.
 * java.awt.MenuItem already has the members MenuItemInterface names.
 */
public class AWTMenuItem extends MenuItem implements MenuItemInterface {
  static final long serialVersionUID = 1L;

  public AWTMenuItem(String label) {
    super(label);
  }
}
