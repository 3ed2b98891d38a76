package org.velreto.widgets;

import java.awt.Color;
import java.awt.FontMetrics;

import org.velreto.javanuts.MultiLineLabel;

/**
 * The lines of text ScrollText shows; text is added at the end.
 */
public class MultiLineText extends MultiLineLabel {
  static final long serialVersionUID = 1L;

  public MultiLineText(String text) {
    super(text, 2, 0);
  }

  public int getItemHeight() {
    // line_height is only valid after measure.
    if (!measured)
      measure();
    return line_height;
  }

  public FontMetrics getFontMetrics() {
    // Falls back to a plain 12-point font so there are metrics before any font is set.
    return getFontMetrics(getFont() == null ? new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) : getFont());
  }

  public void setItemBColor(Color c) {
    setBackground(c);
  }

  public void appendText(String s) {
    setText(getText() + s);
  }

  public void appendText(String s, TextDescriptor desc) {
    // The colour applies to the whole label, not just to s.
    if (desc != null && desc.getColor() != null)
      setForeground(desc.getColor());
    appendText(s);
  }

  /** The box moves the text itself as it scrolls. */
  public void valueChanged(int delta) {
    repaint();
  }
}
