/*
 * A menu that is itself a menu item, so menus can nest; items and separators can be added,
 * inserted by index, counted and removed.
 */
package org.velreto.widgets;

public interface MenuInterface extends MenuItemInterface {
	
	void insertSeparator(int i);
	
	void addSeparator();
	
	int getItemCount();
	
	void remove(int i);
	
	void removeAll();
	
	MenuItemInterface getItemInterface(int i);
	
	void add(MenuItemInterface item);
	
	void insertItemInterface(MenuItemInterface item, int i);
	
	void removeItemInterface(MenuItemInterface i);
	
}
