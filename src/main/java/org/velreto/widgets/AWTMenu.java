package org.velreto.widgets;

import java.awt.Menu;
import java.awt.MenuItem;

/**
 * A menu of an AWT console: the AWT twin of SwingMenu. A separator or a
 * plain java.awt.MenuItem has no MenuItemInterface: getItemInterface gives
 * null for it.
 */
public class AWTMenu extends Menu implements MenuInterface {
  static final long serialVersionUID = 1L;

  public AWTMenu(String label) {
    super(label);
  }

  public MenuItemInterface getItemInterface(int index) {
    MenuItem item = getItem(index);
    return (item instanceof MenuItemInterface) ? (MenuItemInterface)item : null;
  }

  public void add(MenuItemInterface mii) {
    add((MenuItem)mii);
  }

  public void insertItemInterface(MenuItemInterface mii, int index) {
    insert((MenuItem)mii, index);
  }

  public void removeItemInterface(MenuItemInterface mii) {
    remove((MenuItem)mii);
  }
}
