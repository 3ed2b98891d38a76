package org.velreto.widgets.impl;

import javax.swing.text.DefaultStyledDocument;

/**
 * A command whose output is styled in the console's text pane.
 */
public interface StyledInterface {

	String getStyleName();

	boolean style(String text, DefaultStyledDocument doc, int offset);

}
