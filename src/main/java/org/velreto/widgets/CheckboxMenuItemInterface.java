/*
 * A menu item whose checked state can be set, as java.awt.CheckboxMenuItem's can.
 */
package org.velreto.widgets;

public interface CheckboxMenuItemInterface extends MenuItemInterface {

	void setState(boolean b);

}
