/*
 * A JTextArea serving as the text component of a console view: its caret follows every insert,
 * document listeners attach to its document, and highlight marks each occurrence of given strings
 * with the default painter. The static highlight takes any JTextComponent, so the same search
 * works on other text components in this package.
 */
package org.velreto.widgets.impl;

import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

/**
 * The plain text area of a SwingTextArea.
 */
public class SwingTextAreaImpl extends JTextArea implements SwingTextImpl {
	static final long serialVersionUID = 1L;

	public SwingTextAreaImpl() {
		this(null, 0, 0);
	}

	public SwingTextAreaImpl(int rows, int columns) {
		this(null, rows, columns);
	}

	public SwingTextAreaImpl(String text, int rows, int columns) {
		super(text, rows, columns);
		// output comes from many threads; keep the caret, and the view, at its end
		((DefaultCaret)getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}

	public void addDocumentListener(DocumentListener dl) {
		getDocument().addDocumentListener(dl);
	}

	public void highlight(Vector highlights) {
		highlight(this, highlights);
	}

	/**
	 * Old highlights are cleared first, then each string is searched over the whole text. The next
	 * search starts just past the previous match, so overlapping matches are not marked: "aa" in
	 * "aaa" is marked once, at 0.
	 */
	static void highlight(JTextComponent text, Vector highlights) {
		text.getHighlighter().removeAllHighlights();
		String content = text.getText();
		for (Object h : highlights) {
			String s = String.valueOf(h);
			// An empty string matches at every index, and indexOf(s, i + 0) would keep returning
			// i, so the loop would never end.
			if (s.length() == 0) continue;
			for (int i = content.indexOf(s); i > -1; i = content.indexOf(s, i + s.length())) {
				try {
					text.getHighlighter().addHighlight(i, i + s.length(), DefaultHighlighter.DefaultPainter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void valueChanged(int delta) {
		// the scroll pane moves the view itself
	}
}
