/*
 * Declares what the command machinery needs from a console window, so callers can drive either
 * window kind through one type: its output device, menus, input editing, echo and login switches,
 * and visibility.
 */
package org.velreto.widgets;

import java.awt.Cursor;

/**
 * A command console window: CmdJConsole (Swing) or CmdConsole (AWT).
 */
public interface ConsoleInterface {

	MenuBarInterface getMenuBarInterface();

	String getTitle();

	MenuItemInterface newMenuItem(String label);

	void callback(String[] args);

	TextInterface getDeviceOut();

	void setEcho(boolean echo);

	boolean isLoginRequired();

	void setInteract(boolean editable);

	void setCursor(Cursor cursor);

	String getServer();

	void setCommand(String cmd);

	void setText(String text);

	void setVisible(boolean visible);

	void eraseInput();

}
