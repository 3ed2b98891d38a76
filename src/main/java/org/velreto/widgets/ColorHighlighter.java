package org.velreto.widgets;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * A Highlighter that marks text in its own color where no painter is given.
 */
public class ColorHighlighter extends DefaultHighlighter {
  final ColorHighlightPainter painter;

  public ColorHighlighter(Color c) {
    painter = new ColorHighlightPainter(c);
  }

  public Object addHighlight(int p0, int p1, HighlightPainter p)
      throws BadLocationException {
    return super.addHighlight(p0, p1, p == null ? painter : p);
  }

  public static class ColorHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
    public ColorHighlightPainter(Color c) {
      super(c);
    }
  }
}
