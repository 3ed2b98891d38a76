/*
 * Shows a message in a modal dialog, with a multi-line label above an OK button, and centres the
 * dialog on the screen. It closes when the button is clicked or Enter is pressed. Both paths go
 * through done(), which hides and disposes the window.
 */
package org.velreto.common;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.velreto.javanuts.MultiLineLabel;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;

/**
 A modal dialog that displays a message with an OK button.
 */
public class Alert extends Dialog {

	protected Button button;
	protected MultiLineLabel label;
	public boolean done = false;
	static final LoggerInterface logger = Logger.getInstance("root.org.utils");

	public Alert(Frame parent, String alertMsg) {
		// Passing true makes the dialog modal.
		super(parent, true);
		setResizable(false);
		if (logger.isDebugEnabled()) {
			logger.debug("Alert: for " + alertMsg);
		}

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		label = new MultiLineLabel(alertMsg, 20, 20);
		add(label, c);

		c.gridy = 1;
		button = new Button("    OK    ");
		add(button, c);

		// pack() must run before getSize() so that the centring uses the real laid-out size.
		pack();

		// Centre us
		Dimension sSize = getToolkit().getScreenSize();
		int sHeight = sSize.height;
		int sWidth = sSize.width;
		Dimension aSize = getSize();
		int aHeight = aSize.height;
		int aWidth = aSize.width;
		// For example, a 1024x768 screen and a 200x100 dialog give a location of (412, 334).
		setLocation((sWidth - aWidth) / 2, (sHeight - aHeight) / 2);
		// end centering
	} // constructor

	public boolean done() {
		setVisible(false);
		dispose();
		return true;
	}

	public synchronized boolean keyUp(Event e, int key) {
		// Only Enter or a carriage return closes the dialog. Other keys return false, so the event
		// stays unhandled.
		if ((e.key != Event.ENTER) && (e.key != '\r')) {
			return false;
		}
		return done();
	}

	public boolean action(Event e, Object arg) {
		if (e.target == button) {
			return done();
		}
		// Events from other targets are reported as handled without closing the dialog.
		return true;
	} // action event

} // class Alert
