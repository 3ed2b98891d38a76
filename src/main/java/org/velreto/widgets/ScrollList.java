/*
 * Shows a scrollable list by wrapping a ScrollPane around one inner MultiLineList and passing
 * calls on to it. The option flags given to a constructor decide which list class is built:
 * MACFILES first, then WINFILES, then GLFILES, else a plain MultiLineList. Vertical scrollbar
 * moves reach the list as offsets from the last value, tracked in curValue. Action and item
 * listeners are chained with AWTEventMulticaster. All size queries return the same fixed estimate,
 * so layout managers can neither grow nor shrink the list.
 */
package org.velreto.widgets;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.psuedoGestalt.reflect.ReflectionContainer;
import org.renvatec.serial.BlankSerializable;

/*
 * ScrollList
 *
 * This class is a bit weird in that it's actually an Adapter.  Methods
 * are called, and passed on to the inner MultiLineList (mll) object,
 * as appropriate.  MultiLineList has replaced List in this capacity.
 */
public class ScrollList extends ScrollPane 
  implements BlankSerializable, MouseListener, AdjustmentListener, ItemSelectable, ReflectionContainer  {

  //  Constants set for different flavors...
  public final static int OFFSCREEN = 128;
  /**
   * Flag bits are tested with a bitwise AND, so several may be combined; the whole value is also
   * passed on to the inner list's constructor.
   */
  public final static int MULTIPLE = 64;
  public final static int MACFILES = 32;
  public final static int WINFILES = 16;
  public final static int GLFILES = 8;
  /**
   * Class names loaded by reflection rather than linked at compile time.
   */
  static final String MACMULTI = "macnative.widgets.MacIconMultiList";
  static final String MACJNIDMULTI = "macnative.jnidirect.widgets.MacIconMultiList";

  private int rows = 10;
  public final static int NONE = 0;
  /**
   * Transient, so it is not restored by deserialization.
   */
  private transient MultiLineList mll;
  /**
   * Last vertical scroll value already passed to the list, needed to turn absolute positions into
   * deltas.
   */
  private int curValue = 0;
  private java.awt.Color itemGray = new Color(238,238,238);
  protected ActionListener listeners = null;
  protected ItemListener iListeners = null;

  static final LoggerInterface logger = Logger.getInstance("root.org.utils.gui");

  public ScrollList() {
    this(NONE);
  }

  public ScrollList(int options) {
    super(SCROLLBARS_AS_NEEDED);
    cnstInit(rows,options);
  }

  public ScrollList(int rows, int options) {
    super(SCROLLBARS_AS_NEEDED);
    this.rows = rows;
    cnstInit(rows,options);
  }

  private void cnstInit(int rows, int options) {
    try{
      // When options has both MACFILES and WINFILES set, only the Mac branch runs.
      if((options & MACFILES)!=0){
	try{
	  mll = (MultiLineList)GestaltReflection.newInstance(MACJNIDMULTI, 
							     new Object[]{new Integer(options)},
							     new Class[]{Integer.TYPE}, true);
	}catch(Exception ex){
	  ex.printStackTrace();
	  // Fallback after the JNIDirect variant fails to load or construct.
	  mll = (MultiLineList)GestaltReflection.newInstance(MACMULTI, 
							     new Object[]{new Integer(options)},
							     new Class[]{Integer.TYPE}, true);
	}
      }else if((options & WINFILES)!=0){
	mll = new WinIconMultiList(options);
      }else if((options & GLFILES)!=0){
	mll = (MultiLineList)GestaltReflection.newInstance("GLMultiList", new Object[]{new Integer(options)},
							   new Class[]{Integer.TYPE}, false);
      }else{
	mll = new MultiLineList(options);
      }
      if((options & WINFILES)!=0)
	mll.setItemBColor(getItemBColor());
      else
	mll.setItemBColor(itemGray);
      // For GLFILES the pane holds the component returned by the list's getWidget, not the list
      // itself.
      if((options & GLFILES)!=0)
	add((Component)GestaltReflection.invoke(mll, "getWidget", new Object[]{}));
      else
	add(mll);
    }catch(Throwable tossed){
      tossed.printStackTrace();
    }
    // Registered even when list creation failed.
    getVAdjustable().addAdjustmentListener(this);
    curValue = getVAdjustable().getValue();
    
  }

  public void setMultiple(boolean multi) {
    mll.setMultiple(multi);
  }

  public boolean getMultiple() {
    return mll.getMultiple();
  }

  public int getVisibleWidth() {
    return getHAdjustable().getVisibleAmount();
  }

  public int getVisibleHeight() {
    return getVAdjustable().getVisibleAmount();
  }

  public static String[] getReflected(){
    // Returns just MACMULTI.
    return new String[]{MACMULTI};
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Passes the change, not the position: scrolling from 30 to 50 calls valueChanged(20).
    mll.valueChanged(e.getValue()-curValue);
    curValue = e.getValue();
  }

  public void setItem(String item) {
    // can't do this based on current List idiom, since it moves
  }

  public void addItem(String item, int i) {
    mll.addItem(item, i);
  } 

  public void setList(String directory, String[] list){
    // Scroll is reset before the new contents arrive so the list's offset and curValue start from
    // the top.
    getVAdjustable().setValue(0);
    mll.setList(directory, list);
    getVAdjustable().setUnitIncrement(mll.getItemHeight());
    // Viewport height divided by item height, e.g. 200 / 20 gives 10.
    getVAdjustable().setBlockIncrement(getViewportSize().height/mll.getItemHeight());
    doLayout();
    invalidate();
    validate();
  }

  public void paint(Graphics g) {
    if(logger.isDebugEnabled()) logger.debug("ScrollList: paint");
    
    super.paint(g);
  }

  public void setFont(Font f) {
    super.setFont(f);
    repaint();
  }

  public void setForeground(Color c) {
    super.setForeground(c);
    repaint();
  }

  public Insets getInsets() {
    return new Insets(0,0,0,0);
  }

  /**
   * Width is 31 'm' widths and height is 10 items, e.g. an 8-pixel 'm' and 16-pixel items give 248
   * by 160.
   */
  public Dimension preferredSize() {
    if(mll == null) 
      return super.getPreferredSize();
    else
      return(new Dimension(getColumnWidth()*31, mll.getItemHeight()*10));
  }

  //  Get a reasonable width of a column for preferredSize
  public int getColumnWidth(){
    Font f = getFont();
    if(f == null){
      f = Font.decode("dialog");
      // Returns 1 so the size estimate stays positive when no font can be found.
      if(f == null){
	System.err.println("ScrollList: Unable to derive Font to use for size estimation");
	return 1;
      }
    }
    FontMetrics fm = getToolkit().getFontMetrics(f);
    return fm.charWidth('m');
  }

  public Dimension getPreferredSize(){
    return preferredSize();
  }

  public Dimension minimumSize() {
    return preferredSize();
  }

  public Dimension getMinimumSize() {
    return preferredSize();
  }

  public Dimension getMaximumSize() {
    return preferredSize();
  }

  public void actionPerformed(ActionEvent e){
    if (listeners != null)
      listeners.actionPerformed(e);
    else
      System.out.println("no action listeners "+e.toString());

  }
  public void itemStateChanged (ItemEvent e) {
    if(iListeners != null)
      iListeners.itemStateChanged(e);
    else
      System.out.println("no item listeners "+e.toString());
  }


  public void addActionListener(ActionListener l){
    listeners = AWTEventMulticaster.add(listeners,l);
  }

  public void addItemListener(ItemListener i) {
    iListeners = AWTEventMulticaster.add(iListeners, i);
  }

  public void removeActionListener(ActionListener l){
    listeners = AWTEventMulticaster.remove(listeners,l);
  }

  public void removeItemListener(ItemListener i) {
    iListeners = AWTEventMulticaster.remove(iListeners,i);	
  }

  public void removeAll() {
    // Empties the list through setList instead of removing children, so the inner list stays
    // inside the pane.
    setList(null, new String[0]);
  }

  public String getItem(int i) {
    return mll.getItem(i);
  }

  public String[] getSelectedItems() {
    return mll.getSelectedItems();
  }

  public void select(int i) {
    mll.select(i);
  }

  public int getSelectedIndex() {
    return mll.getSelectedIndex();
  }
  
  public Object[] getSelectedObjects() {
    return null;
  }

  private Color getItemBColor(){
    // Adds 255 minus the largest channel byte to each channel, e.g. (96, 80, 64) becomes (255,
    // 239, 223).
    int rgb = SystemColor.control.getRGB();
    byte b = (byte)rgb;
    byte g = (byte)(rgb>>8);
    byte r = (byte)(rgb>>16);
    int max = Math.max(Math.max(r, g), b);
    return new Color(r+(255-max), g+(255-max), b+(255-max));
  }

  public void mouseClicked(MouseEvent e) {
    System.out.println("mouseClicked");
  }

  public void mouseEntered(MouseEvent e) {
    System.out.println("mouseEntered");
  }

  public void mouseExited(MouseEvent e) {
    System.out.println("mouseExited");
  }

  public void mousePressed(MouseEvent e) {
    System.out.println("mousePressed");
  }

  public void mouseReleased(MouseEvent e) {
    System.out.println("ScrollList: mouseReleased");
  }
}
