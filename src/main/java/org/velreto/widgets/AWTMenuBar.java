package org.velreto.widgets;

import java.awt.Menu;
import java.awt.MenuBar;

/**
 * The menu bar of an AWT console, seen through MenuBarInterface: the AWT
 * twin of SwingMenuBar, wrapping the frame's java.awt.MenuBar.
 */
public class AWTMenuBar implements MenuBarInterface {
  MenuBar menubar;

  public AWTMenuBar(MenuBar menubar) {
    this.menubar = menubar;
  }

  public void add(MenuInterface m) {
    menubar.add((Menu)m);
  }

  public int getMenuCount() {
    return menubar.getMenuCount();
  }

  public MenuInterface getMenuInterface(int i) {
    return (MenuInterface)menubar.getMenu(i);
  }
}
