/*
 * A menu bar holding MenuInterface menus, read back by index through getMenuCount and
 * getMenuInterface.
 */
package org.velreto.widgets;

public interface MenuBarInterface {
	void add(MenuInterface m);
	
	int getMenuCount();
	
	MenuInterface getMenuInterface(int i);
	
}
