package org.velreto.widgets.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.event.DocumentListener;

/**
 * The text component inside a SwingTextArea: SwingTextAreaImpl (a JTextArea)
 * or SwingTextPaneImpl (a JTextPane, -Dconsole=pane).
 */
public interface SwingTextImpl {

	void addKeyListener(KeyListener l);
	void addDocumentListener(DocumentListener dl);
	void append(String s);
	/** Marks each occurrence of the given strings. */
	void highlight(Vector highlights);
	int getCaretPosition();
	FontMetrics getFontMetrics(Font f);
	int getColumns();
	void setColumns(int columns);
	int getRows();
	void setRows(int rows);
	/** The scroll bar moved by delta. */
	void valueChanged(int delta);
	String getSelectedText();
	Dimension getSize();
	String getText();
	void setText(String s);
	void select(int from, int to);
	void requestFocus();
	void selectAll();
	void setBackground(Color c);
	void moveCaretPosition(int pos);
	void setEditable(boolean edit);
	void setSize(int width, int height);
	void setFont(Font f);
}
