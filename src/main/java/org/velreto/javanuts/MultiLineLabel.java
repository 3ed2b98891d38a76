/*
 * Splits its text at newlines, measures the lines lazily in the component's font, and takes both
 * its preferred size and its drawing positions from those measurements. newLabel and setFont clear
 * measured, and the next getPreferredSize or paint measures again, so size and drawing follow the
 * current text and font.
 */
package org.velreto.javanuts;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * An AWT label that draws its text over several lines, one line for each
 * newline, with margins around it. The multi-line lists build on its fields.
 */
public class MultiLineLabel extends Canvas {
  static final long serialVersionUID = 1L;
  protected String[] lines;
  protected int num_lines;
  protected int[] line_widths;
  protected int line_height;
  protected int line_ascent;
  protected int max_width;
  protected int margin_width;
  protected int margin_height;
  protected boolean measured = false;
  String text;

  public MultiLineLabel(String label, int margin_width, int margin_height) {
    this.margin_width = margin_width;
    this.margin_height = margin_height;
    newLabel(label);
  }

  public MultiLineLabel(String label) {
    this(label, 10, 10);
  }

  /** Breaks the text into its lines. */
  protected void newLabel(String label) {
    text = (label == null) ? "" : label;
    // split drops trailing empty strings, so "a\n" gives one line, while an empty or null label
    // gives one empty line.
    lines = text.split("\n");
    num_lines = lines.length;
    line_widths = new int[num_lines];
    measured = false;
  }

  /** Measures the lines in the current font. */
  protected void measure() {
    Font f = getFont();
    // With no font set yet, lines are measured in 12-point plain Dialog.
    if (f == null)
      f = new Font("Dialog", Font.PLAIN, 12);
    FontMetrics fm = getFontMetrics(f);
    line_height = fm.getHeight();
    line_ascent = fm.getAscent();
    max_width = 0;
    for (int i = 0; i < num_lines && i < lines.length; i++) {
      line_widths[i] = fm.stringWidth(lines[i]);
      max_width = Math.max(max_width, line_widths[i]);
    }
    measured = true;
  }

  public String getText() {
    return text;
  }

  public void setText(String label) {
    newLabel(label);
    invalidate();
    repaint();
  }

  public void setMarginHeight(int h) {
    margin_height = h;
    repaint();
  }

  public void setFont(Font f) {
    super.setFont(f);
    measured = false;
    invalidate();
    repaint();
  }

  public Dimension getPreferredSize() {
    if (!measured)
      measure();
    return new Dimension(max_width + 2 * margin_width,
                         num_lines * line_height + 2 * margin_height);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public void paint(Graphics g) {
    if (!measured)
      measure();
    // drawString places text by its baseline, so the first line's baseline sits one ascent below
    // the top margin.
    int y = margin_height + line_ascent;
    for (int i = 0; i < num_lines; i++) {
      g.drawString(lines[i], margin_width, y);
      y += line_height;
    }
  }
}
