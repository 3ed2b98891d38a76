/*
 * A labelled component that accepts ActionListeners and a settable action command string.
 */
package org.velreto.widgets;

import java.awt.event.ActionListener;

public interface MenuItemInterface extends ComponentInterface{
	
	String getLabel();

	void addActionListener(ActionListener l);

	void setActionCommand(String command);

}
