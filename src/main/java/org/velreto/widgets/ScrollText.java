/*
 * Gives a TextArea-like text view by putting a MultiLineText inside a ScrollBox inside this
 * Container. Each constructor sets the scrollbar policy, builds the box and text through cnstInit,
 * then creates a CmdOutThread bound to this view. Scroll moves reach the text as deltas from
 * curValue, and text changes re-run layout. Several TextArea methods are empty or throw.
 */
package org.velreto.widgets;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;

import javax.swing.event.DocumentListener;

import org.velreto.cmdIO.CmdOutThread;
import org.renvatec.serial.BlankSerializable;

/**
 * This class provides an AWT compliant TextArea -ish, for use in
 * this package.
 */
public class ScrollText extends Container implements BlankSerializable, 
						     TextInterface,  AdjustmentListener {
  private MultiLineText mlt;
  private Color itemGray = new Color(238,238,238);
  private int scrollBarPolicy;
  /**
   * Scroll container whose adjustments drive mlt.
   */
  private ScrollBox box;
  private int curValue = 0;
  boolean editable = true;
  Cursor cursor = null;
  /**
   * Transient, so readObject creates it again.
   */
  transient Thread oaccessor = null;
  OutputStream os;

  public ScrollText(){
    super();
    scrollBarPolicy = TextArea.SCROLLBARS_VERTICAL_ONLY;
    cnstInit("",0,0);
    oaccessor = new CmdOutThread(this);
  }

  public ScrollText(int rows, int columns){
    super();
    scrollBarPolicy = TextArea.SCROLLBARS_VERTICAL_ONLY;
    cnstInit("",rows,columns);
    oaccessor = new CmdOutThread(this);
  }

  public ScrollText(String text, int rows, int columns){
    super();
    scrollBarPolicy = TextArea.SCROLLBARS_VERTICAL_ONLY;
    cnstInit(text,rows,columns);
    oaccessor = new CmdOutThread(this);
  }

  public ScrollText(String text, int rows, int columns, int scrollbars){
    super();
    // maps the TextArea scrollbar constants onto the policy handed to ScrollBox
    if (scrollbars == TextArea.SCROLLBARS_BOTH)
      scrollBarPolicy = ScrollPane.SCROLLBARS_ALWAYS;
    else if (scrollbars == TextArea.SCROLLBARS_NONE)
      scrollBarPolicy = ScrollPane.SCROLLBARS_NEVER;
    else
      scrollBarPolicy = ScrollPane.SCROLLBARS_AS_NEEDED;
    cnstInit(text,rows,columns);
    oaccessor = new CmdOutThread(this);
  }

  /**
   * Reads scrollBarPolicy, so that field must be set before this call.
   */
  public void cnstInit(String text, int rows, int columns){
    box = new ScrollBox(scrollBarPolicy);
    box.addAdjustmentListener(this);
    mlt = new MultiLineText(text);
    // Size from rows and columns: 24 rows of 15-pixel items give 360, and 80 columns with a
    // 9-pixel 'm' give 720 * 5 / 6 = 600.
    int height = rows * mlt.getItemHeight();
    int width = (columns * mlt.getFontMetrics().stringWidth("m"))*5/6;
    box.setSize(width, height);
    mlt.setItemBColor(itemGray);
    box.add(mlt);
    box.setUnitIncrement(mlt.getItemHeight());
    // Depends on the viewport size after setSize above.
    box.setBlockIncrement(box.getViewportSize().height/mlt.getItemHeight());
    add(box);
    doLayout();
  }

  public void setOutputStream(OutputStream os) {
    this.os = os;
  }

  public OutputStream getOutputStream() {
    return os;
  }

  public void close() throws java.io.IOException {
    // nop
  }
	
  public void appendText(String s){
    
    mlt.appendText(s);
    doLayout();
    invalidate();
    validate();
  }

  public void appendText(String s, TextDescriptor desc){
    mlt.appendText(s, desc);
    doLayout();
    invalidate();
    validate();
  }

  public void addDocumentListener(DocumentListener dl){
    throw new IllegalArgumentException("ScrollText: addDocumentListener unimplemented");
  }


  public void addKeyListener(KeyListener l){
    throw new IllegalArgumentException("ScrollText: addKeyListener unimplemented");
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Passes the change, not the position, as ScrollList does.
    mlt.valueChanged(e.getValue()-curValue);
    curValue = e.getValue();
  }

  public void setFont(Font f){
    mlt.setFont(f);
    // Item height follows the font, so both increments are recomputed.
    box.setUnitIncrement(mlt.getItemHeight());
    box.setBlockIncrement(box.getViewportSize().height/mlt.getItemHeight());
    box.invalidate();
  }

  public Thread getOutThread(){
    return oaccessor;
  }
    
  public void quiesce(boolean state){
    ((CmdOutThread)oaccessor).quiesce(state);
  }

  public void setForeground(Color c){
    box.setForeground(c);
    box.repaint();
  }

  public void setBackground(Color c){
    box.setBackground(c);
    box.repaint();
  }

  public Cursor getCursor(){
    if(cursor != null) return cursor;
    // Text cursor is the default until setCursor stores one.
    return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
  }

  public void setCursor(Cursor cursor){
    super.setCursor(cursor);
    this.cursor = cursor;
  }

  public String getText(){
    return mlt.getText();
  }

  public synchronized void setText(String text){
    mlt.setText(text);
    doLayout();
    invalidate();
    validate();
  }

  public void setCaretPosition(int pos){ /*nop*/ }

  public void setScroll(int offset){ /*nop*/ }

  public void requestFocus(){
    box.requestFocus();
  }
  
  public void selectAll(){
    System.out.println("nop");
  }
    
  public Dimension getPreferredSize(){
    return box.getPreferredSize();
  }

  public Dimension minimumSize(){
    return box.getPreferredSize();
  }
    
  public void setEditable (boolean editable){
    this.editable = editable;
  }

  public int getCaretPosition() {
    throw new Error("ScrollText: getCaretPosition not supported");
  }
  
  public void select(int i, int j) {
    throw new Error("ScrollText: select not supported");
  }
  
  public void append(String s){
    throw new Error("ScrollText: append(String) not supported");
  }
    
  public String getSelectedText() {
    throw new Error("ScrollText: getSelectedText not supported");
  }

  private void readObject(ObjectInputStream ois) 
    throws IOException, ClassNotFoundException {
    ois.defaultReadObject();
    // Transient thread field is rebuilt after the default fields are read.
    oaccessor = new CmdOutThread(this);
  }
}
