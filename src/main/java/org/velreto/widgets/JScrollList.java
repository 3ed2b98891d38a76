/*
 * Wraps a JMultiLineList in a scroll pane and gives it list-style sizing, selection calls and
 * listener registration. The constructor builds the inner list from option bits, and the vertical
 * scrollbar's pixel movements are passed to the list as deltas so it can track its top row. Clicks
 * and double-clicks that the inner list resolves come back through itemStateChanged and
 * actionPerformed, which forward them to listeners chained with AWTEventMulticaster. Preferred,
 * minimum and maximum sizes are all the same value.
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
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.psuedoGestalt.reflect.ReflectionContainer;
import org.renvatec.serial.BlankSerializable;

public class JScrollList extends JScrollPane implements BlankSerializable, MouseListener, AdjustmentListener, ItemSelectable, ReflectionContainer, ScrollPaneConstants {
	static final long serialVersionUID = 3164753671755313231L;

	/**
	 * Bit flags that can be combined in the options argument.
	 */
	public static final int OFFSCREEN = 0x0080;  // Double Buffer Offscreen drawing
	public static final int MULTIPLE =  0x0040;  // allow more than one selection
	public static final int WINFILES =  0x0010;  //  show windows items in color
	public static final int GLFILES =   0x0008;  //  file view

	private int rows = 10;

	public static final int NONE = 0x0000; // Display as  normal
	// class data
	private transient JMultiLineList mll;
	private int	   curValue = 0;
	private Color  itemGray = new Color(238,238,238);
	private Dimension preferred = null;
	
	protected ActionListener listeners = null;
	protected ItemListener iListeners = null;
		static final LoggerInterface logger = Logger.getInstance("root.org.utils.gui");
		
	public JScrollList() {
		this(NONE);
	}
	
	public JScrollList(int options) {
		cnstInit(rows,options);
	}
	
	public JScrollList(int rows, int options) {
		this.rows = rows;
		cnstInit(rows,options);
	}
	
	private void cnstInit(int rows, int options) {
		try {
		// The options are passed on to the list, which only reads OFFSCREEN from them.
		mll = new JMultiLineList(options);
		// With WINFILES, the item background comes from the system control color. Otherwise it is
		// a fixed light gray.
		if ((options & JScrollList.WINFILES) != NONE)
			mll.setItemBColor(getItemBColor());
		else
			mll.setItemBColor(itemGray);


		setViewport(new JViewport());
		// With GLFILES, the viewport shows the component that a reflective getWidget call on the
		// list returns, instead of the list itself.
		if ((options & JScrollList.GLFILES)!=NONE)
			setViewportView((Component)GestaltReflection.invoke(mll,"getWidget",new Object[0]));
		else
			setViewportView(mll);

		} catch ( Throwable tossed ) { tossed.printStackTrace();
			
		}
	
		getVerticalScrollBar().addAdjustmentListener(this);    // adjustment will call valueChanged() to scroll
		// Records the starting position so the first adjustment can be turned into a delta.
		curValue = getVerticalScrollBar().getValue();
	}

  public void setMultiple(boolean multi) {
		mll.setMultiple(multi);
  }
  
  public boolean getMultiple() {
		return mll.getMultiple();
  }

	public int getVisibleWidth() {
		return getHorizontalScrollBar().getVisibleAmount();
	}

	public int getVisibleHeight() {
		return getVerticalScrollBar().getVisibleAmount();
	}


	public static String[] getReflected() {
		return new String[0];
	}	

	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Passes only the change since the last event, then stores the new value. Example: moving
		// from 0 to 28 sends 28, and a following move to 14 sends -14.
		mll.valueChanged((e.getValue() - curValue));
		curValue = e.getValue();
	}
	
	public void setItem(String item) { }
	
	public void addItem(String item,int i) {
		mll.addItem(item,i);
	}

	public void setList(String directory, String[] list) {
		// Resets the scrollbar before the new contents arrive, so the next adjustment is measured
		// from the top.
		getVerticalScrollBar().setValue(0);
		mll.setList(directory,list);
		getVerticalScrollBar().setUnitIncrement(mll.getItemHeight());
		// Example: a 140-pixel viewport with 14-pixel items sets the block increment to 10.
		getVerticalScrollBar().setBlockIncrement(getViewport().getSize().height/mll.getItemHeight());
		this.revalidate();
		this.repaint();
	}
	
	// paint, swallowing any failure
	public void paint(Graphics g) {
		if (logger.isDebugEnabled()) logger.debug("JScrollList: paint");
		try { 
			super.paint(g); 
		} 
		catch (Throwable tossed) { tossed.printStackTrace(); }
		
	}

	public void setFont(Font f) {
		super.setFont(f);
		repaint();
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		repaint();
	}
	
	
	// report zero insets so we can manage our own spacing
	public Insets getInsets() { return new Insets(0,0,0,0); }

	public Dimension preferredSize()  {

		if (preferred != null)
			return preferred;

		else if (mll == null) 
		 	return super.getPreferredSize();
		
		else {
			// Defaults to 31 'm' widths by 10 item heights. An explicit setPreferredSize value
			// wins, and super is used before the list exists.
			int  width  = getColumnWidth() * 31;
			int  height = mll.getItemHeight() * 10;
			return new Dimension(width, height);
		}
	}
	
	public void setPreferredSize(Dimension d) {
		preferred = d;
	}
	
	/**
	 * Width of 'm' in the current font, falling back to the decoded "dialog" font, and to 1 if
	 * neither font can be found.
	 */
	public  int getColumnWidth() {
		Font f = getFont();
		
		if (f == null) {
      f = Font.decode("dialog");
			if (f == null) {
				System.err.println("ScrollList: Unable to derive Font to use for size estimation");
				// Hard wire size as a catch all
				return 1;
			}
		}
		
		FontMetrics fm = getToolkit().getFontMetrics(f);
		return  fm.charWidth('m');
	}
    
    /**
     * Minimum, maximum and preferred sizes are all the same, so layout managers keep the list at a
     * fixed size.
     */
    public Dimension getPreferredSize() { return preferredSize(); }
    public Dimension minimumSize() { return preferredSize(); }
    public Dimension getMinimumSize() { return preferredSize(); }
	public Dimension getMaximumSize() { return preferredSize(); }

	public void actionPerformed(ActionEvent e) {
		// Reached from the inner list's timer handling on a double-click. Without registered
		// listeners the event is only printed.
		if (listeners != null)
			listeners.actionPerformed(e);
		else System.out.println("no action listeners " + e.toString());
	}

	public void itemStateChanged(ItemEvent e) {
		if (iListeners != null)
			iListeners.itemStateChanged(e);
		else System.out.println("no item listeners " + e.toString());
	}
	public void addActionListener(ActionListener l) {
		listeners = AWTEventMulticaster.add(listeners,l);
	}

	public void addItemListener(ItemListener i) {
		iListeners = AWTEventMulticaster.add(iListeners,i);
	}

	public void removeActionListener(ActionListener l) {
		listeners = AWTEventMulticaster.remove(listeners,l);
	}

	public void removeItemListener(ItemListener i) {
		iListeners = AWTEventMulticaster.remove(iListeners,i);
	}
	
	/**
	 * This overrides Container.removeAll, so it clears the list items by setting an empty list
	 * instead of removing child components.
	 */
	public void removeAll() {
		setList(null,new String[0]);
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
		// Returns null whatever the current selection is.
		return null;
	}
	// Derive the item background from SystemColor.control, brightened so that
	// its strongest channel becomes 255 (a black background turns white)
	
	private Color getItemBColor() {
		int rgb = SystemColor.control.getRGB();
		byte b = (byte)(rgb);
		byte g = (byte)(rgb>>8);
		byte r = (byte)(rgb>>16);
		int max = Math.max(Math.max(r,g),b);
		return new Color(r+(255-max),g+(255-max),b+(255-max));
	}

	// mouse events
	public void mouseClicked(MouseEvent e) {
		boolean scrollbar = getVerticalScrollBar().contains(e.getPoint());
		System.out.println("mouseClicked " + e + " scrollbar " + scrollbar);
	}
	
	public void mouseEntered(MouseEvent e) {
		System.out.println("mouseEntered " + e);
	}
	
	public void mouseExited(MouseEvent e) {
		System.out.println("mouseExited " + e);
	}
	
	public void mousePressed(MouseEvent e) {
		System.out.println("mousePressed " + e);
	}
	
	public void mouseReleased(MouseEvent e) {
		System.out.println("ScrollList: mouseReleased " + e);
	}
}
