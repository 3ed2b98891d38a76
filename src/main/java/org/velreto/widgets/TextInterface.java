/*
 * Extends the TextDeviceOut contract with Swing-style text-area operations: focus, editability,
 * background, cursor, size, caret, selection, scrolling and document listening.
 */
package org.velreto.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.event.DocumentListener;

import org.velreto.cmdIO.TextDeviceOut;

public interface TextInterface extends TextDeviceOut {
	
	public void requestFocus();	
	public void setEditable(boolean edit);	
	public void setBackground(Color c);
	public Cursor getCursor();
	public Dimension getSize();
	public void setSize(int width, int height);
	public void setCursor(Cursor cursor);
	public int getCaretPosition();
	public void setCaretPosition(int pos);
	public void select(int from, int to);
	public void selectAll();
	public String getSelectedText();
	public void setScroll(int offset);
	/**
	 * Lets callers watch text insertions, removals and attribute changes through Swing's
	 * DocumentListener callbacks.
	 */
	public void addDocumentListener(DocumentListener dl);
}
