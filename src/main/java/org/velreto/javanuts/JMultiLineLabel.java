package org.velreto.javanuts;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

/**
 * A Swing label that measures its text over several lines, one line for
 * each newline, with margins around it: the Swing twin of MultiLineLabel.
 * The Swing multi-line list builds on its fields and draws them.
 */
public class JMultiLineLabel extends JComponent {
  static final long serialVersionUID = 1L;
  protected String[] lines;
  protected int num_lines;
  protected int[] line_widths;
  protected int line_height;
  protected int line_ascent;
  protected int max_width;
  protected int margin_width;
  protected int margin_height;
  protected int alignment;
  protected boolean measured = false;

  public JMultiLineLabel(String label, int margin_width, int margin_height) {
    this.margin_width = margin_width;
    this.margin_height = margin_height;
    newLabel(label);
  }

  public JMultiLineLabel(String label) {
    this(label, 10, 10);
  }

  /** Breaks the text into its lines. */
  protected void newLabel(String label) {
    lines = ((label == null) ? "" : label).split("\n");
    num_lines = lines.length;
    line_widths = new int[num_lines];
    measured = false;
  }

  /** Measures the lines in the current font. */
  protected void measure() {
    Font f = getFont();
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
    return preferredSize();
  }

  /** The size the text needs; a list sizes itself here. */
  public Dimension preferredSize() {
    if (!measured)
      measure();
    return new Dimension(max_width + 2 * margin_width,
                         num_lines * line_height + 2 * margin_height);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
