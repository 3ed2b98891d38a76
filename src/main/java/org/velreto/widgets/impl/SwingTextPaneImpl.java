/*
 * Puts a JTextPane behind the SwingTextImpl interface: appended text goes in at the document end
 * in the named style of the Runner writing output, and that Runner may then restyle the inserted
 * span. Rows and columns serve only to size the scroll viewport.
 */
package org.velreto.widgets.impl;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.velreto.cmdIO.CmdOutThread;
import org.velreto.psuedoGestalt.Runner;

/**
 * The styled text pane of a SwingTextArea (-Dconsole=pane): text from a Runner
 * whose command implements StyledInterface is styled by that command.
 */
public class SwingTextPaneImpl extends JTextPane implements SwingTextImpl {
	static final long serialVersionUID = 1L;
	/**
	 * Zero means unset, and the viewport falls back to the JTextPane default.
	 */
	int rows, columns;

	public SwingTextPaneImpl() {
		this(null, 0, 0);
	}

	public SwingTextPaneImpl(int rows, int columns) {
		this(null, rows, columns);
	}

	public SwingTextPaneImpl(String text, int rows, int columns) {
		super(new DefaultStyledDocument());
		this.rows = rows;
		this.columns = columns;
		// A runner whose style name is "mono" gets the monospaced font family.
		Style mono = addStyle("mono", null);
		StyleConstants.setFontFamily(mono, "Monospaced");
		((DefaultCaret)getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		if (text != null) setText(text);
	}

	public void append(String s) {
		DefaultStyledDocument doc = (DefaultStyledDocument)getStyledDocument();
		Thread t = CmdOutThread.getWriter();
		Runner runner = (t instanceof Runner) ? (Runner)t : null;
		Style style = null;
		// An unknown style name yields a null style, and the text goes in unstyled.
		if (runner != null && runner.getStyleName() != null)
			style = getStyle(runner.getStyleName());
		// The offset is taken before inserting, so runner.style learns where s begins.
		int offset = doc.getLength();
		try {
			doc.insertString(offset, s, style);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		if (runner != null)
			runner.style(s, doc, offset);
	}

	public void addDocumentListener(DocumentListener dl) {
		getDocument().addDocumentListener(dl);
	}

	public void highlight(Vector highlights) {
		SwingTextAreaImpl.highlight(this, highlights);
	}

	public int getColumns() { return columns; }

	public void setColumns(int columns) { this.columns = columns; }

	public int getRows() { return rows; }

	public void setRows(int rows) { this.rows = rows; }

	public Dimension getPreferredScrollableViewportSize() {
		Dimension d = super.getPreferredScrollableViewportSize();
		// With 80 columns and an 'm' 7 pixels wide, the viewport is 560 pixels wide; rows scale
		// the line height the same way.
		if (rows > 0 && columns > 0) {
			java.awt.FontMetrics fm = getFontMetrics(getFont());
			d = new Dimension(columns * fm.charWidth('m'), rows * fm.getHeight());
		}
		return d;
	}

	public void valueChanged(int delta) {
		// the scroll pane moves the view itself
	}
}
