/*
 * Paints a list of strings as fixed-height rows and keeps one selection flag per row; mouse
 * handlers turn clicks into selection changes and pass item and action events to an enclosing
 * ScrollList. setList replaces the contents, resets every selection and resizes; the row height
 * comes from the inherited font measurement, which is computed lazily on first use.
 */
package org.velreto.widgets;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.velreto.javanuts.MultiLineLabel;

/**
 * MultiLineList renders a selectable list of text lines inside a ScrollList,
 * the AWT twin of JMultiLineList. A click selects a line, a double click
 * opens it: both are handed to the ScrollList.
 */
public class MultiLineList extends MultiLineLabel {
  static final long serialVersionUID = 1L;
  /**
   * Cached by setSize; it stays null until the first sizing, which getPreferredSize triggers.
   */
  Dimension preferredSize = null;
  int currTop = 0;
  /**
   * One flag per line, reallocated by newList so it matches the length of lines.
   */
  boolean[] states = new boolean[0];
  /**
   * Anchor row for a shift-click range selection.
   */
  int lastSelected = 0;
  boolean multi = false;
  Color itemBColor = Color.white;
  Color itemFColor = Color.black;
  Color itemSelect = Colors.LBLUE;

  public MultiLineList() {
    this(0);
  }

  public MultiLineList(int options) {
    super("", 4, 2);
    lines = new String[0];
    num_lines = 0;
    setFont(new Font("SansSerif", Font.PLAIN, 12));
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Rows are getItemHeight() tall from y=0, so a click at y=45 with 20-pixel rows hits row
        // 2; clicks below the last line are ignored.
        int i = e.getY() / getItemHeight();
        if (i >= lines.length)
          return;
        // With multiple selection on, shift marks every row between the anchor and the click
        // inclusive, without clearing others, and control or meta toggles one row; any other click
        // selects just that row.
        if (multi && e.isShiftDown())
          for (int j = Math.min(i, lastSelected); j <= Math.max(i, lastSelected); j++)
            states[j] = true;
        else if (multi && (e.isControlDown() || e.isMetaDown()))
          states[i] = !states[i];
        else
          select(i);
        lastSelected = i;
        repaint();
        // Only a ScrollList parent is notified; the event carries the clicked line and its new
        // state.
        if (getParent() instanceof ScrollList)
          ((ScrollList)getParent()).itemStateChanged(new ItemEvent((ScrollList)getParent(),
              ItemEvent.ITEM_STATE_CHANGED, lines[i], states[i] ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
      }
      public void mouseClicked(MouseEvent e) {
        int i = e.getY() / getItemHeight();
        // A double click on a real row becomes an action event carrying that line's text.
        if (e.getClickCount() > 1 && i < lines.length && getParent() instanceof ScrollList)
          ((ScrollList)getParent()).actionPerformed(new ActionEvent(getParent(),
              ActionEvent.ACTION_PERFORMED, lines[i]));
      }
    });
  }

  /** Sets the contents of the list and resizes it to fit. */
  public void setList(String directory, String[] list) {
    newList(directory, list);
    setSize();
  }

  /**
   * The given array becomes the backing store directly; clearing measured makes the next
   * measurement recompute the widths for the new lines.
   */
  protected synchronized void newList(String directory, String[] list) {
    currTop = 0;
    lastSelected = 0;
    lines = list;
    num_lines = list.length;
    line_widths = new int[num_lines];
    states = new boolean[num_lines];
    measured = false;
    repaint();
  }

  public void setMultiple(boolean multi) {
    this.multi = multi;
  }

  public boolean getMultiple() {
    return multi;
  }

  public void setItemBColor(Color c) {
    itemBColor = c;
  }

  public void addItem(String s, int i) {
    String[] l = new String[lines.length + 1];
    // An out-of-range index appends: inserting at 5 into a 3-line list puts the item at index 3.
    i = (i < 0 || i > lines.length) ? lines.length : i;
    System.arraycopy(lines, 0, l, 0, i);
    l[i] = s;
    System.arraycopy(lines, i, l, i + 1, lines.length - i);
    // Rebuilding through setList discards every selection, since newList allocates a fresh states
    // array.
    setList(null, l);
  }

  public String getItem(int i) {
    return lines[i];
  }

  public String[] getSelectedItems() {
    int n = 0;
    for (boolean s : states)
      if (s) n++;
    String[] items = new String[n];
    for (int i = 0, idx = 0; i < states.length; i++)
      if (states[i]) items[idx++] = lines[i];
    return items;
  }

  public int getSelectedIndex() {
    for (int i = 0; i < states.length; i++)
      if (states[i]) return i;
    return -1;
  }

  public synchronized void select(int i) {
    for (int j = 0; j < states.length; j++)
      states[j] = false;
    // All rows are cleared first, so an out-of-range index such as -1 leaves nothing selected.
    if (i >= 0 && i < states.length)
      states[i] = true;
    lastSelected = i;
    repaint();
  }

  /** The ScrollList moves the list itself; this keeps the top line. */
  public void valueChanged(int delta) {
    // The pixel delta becomes whole rows, clamped to 0 through lines.length; with 20-pixel rows a
    // delta of 50 moves the top by 2.
    currTop = Math.max(0, Math.min(lines.length, currTop + delta / getItemHeight()));
  }

  public int getItemHeight() {
    if (!measured)
      measure();
    return line_height + margin_height;
  }

  private int getVisRows() {
    Container p = getParent();
    // One extra row so a partly visible last row is still painted; with no parent this gives 1.
    return (p == null ? 0 : p.getSize().height / getItemHeight()) + 1;
  }

  /** Sizes the list to its lines, at least the height of its parent. */
  public void setSize() {
    if (!measured)
      measure();
    int width = max_width + 2 * margin_width;
    if (getParent() != null)
      width = Math.max(width, getParent().getSize().width);
    // The height covers at least the visible rows, so the area below the last line is still
    // painted in the item background.
    int height = Math.max(lines.length, getVisRows()) * getItemHeight();
    preferredSize = new Dimension(width, height);
    if (!getSize().equals(preferredSize))
      setSize(width, height);
  }

  public Dimension getPreferredSize() {
    if (preferredSize == null)
      setSize();
    return preferredSize;
  }

  protected void drawListImage(Graphics g) {
    if (!measured)
      measure();
    int width = getSize().width;
    // y is the baseline of the current row; each row's box starts line_ascent above it.
    int y = line_ascent;
    for (int i = 0; i < Math.max(lines.length, getVisRows()); i++) {
      boolean sel = i < lines.length && states[i];
      g.setColor(sel ? itemSelect : itemBColor);
      g.fillRect(0, y - line_ascent, width, getItemHeight());
      g.setColor(itemFColor);
      if (i < lines.length)
        g.drawString(lines[i], margin_width, y + margin_height / 2);
      y += getItemHeight();
    }
  }

  public void paint(Graphics g) {
    drawListImage(g);
  }
}
