/*
 * Draws a list of text rows and tracks which rows are selected, inside a JViewport whose parent
 * must be a JScrollList. Selection lives in three places: the states array (1 means selected, 2
 * means not), the running count selcnt, and the shift-range anchor lastSelected. select and
 * deselect keep these three in step and then repaint. Mouse releases are gathered until a Timer
 * pops, and the pop decides between a double-click, sent to the JScrollList as an ActionEvent, and
 * a single-click toggle, sent as an ItemEvent. Painting goes straight to the Graphics when
 * GestaltEnv reports a Java version above 1.3, and through offscreen images otherwise.
 */
package org.velreto.widgets;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JViewport;

import org.velreto.event.Timer;
import org.velreto.event.TimerPopEvent;
import org.velreto.javanuts.JMultiLineLabel;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltEnv;

/**
 * JMultiLineList renders a selectable list of text lines inside a JScrollList
 */
public class JMultiLineList extends JMultiLineLabel implements MouseListener {
	static final long serialVersionUID = 7414810705204504527L;
	
	
	Dimension preferredSize = null;
	/**
	 * Index of the first row shown. valueChanged moves it and newList resets it to 0.
	 */
	int currTop=0;
	Timer t;
	int clicks;
	int initItem;
	int currItem;
	/**
	 * Anchor for shift-range selection. Starts at 0, so a first shift-click fills the range from
	 * row 0.
	 */
	int lastSelected = 0;
	int selcnt = 0;
	/**
	 * Modifier mask of the latest mouse release. select compares it against SHIFT and META to
	 * choose between replacing and extending the selection.
	 */
	int modifiers = 0;
	/**
	 * One entry per line: 1 for selected, 2 for unselected. The array is replaced whenever a new
	 * list is set.
	 */
	int[] states;
	int linesLeft;
	int maxascii = 0;
	int SMIDGE = 2;
	protected transient Image offscreen;  // double buffering
	protected transient Image listImage;  // offscreen rendering
	boolean buffer = false;
	boolean multi = false;
	/**
	 * Stays false until the first select. Until then, a multi-mode shift- or meta-select clears
	 * row 0 so the anchor default does not count as a real selection.
	 */
	boolean selectionMade = false;
	Color itemBColor = Color.white;
	Color itemFColor = Color.black;
	Color itemSelect = Colors.LBLUE;
	static final LoggerInterface logger = Logger.getInstance("root.org.utils");

	
	// modifier values seen on a button-1 release
	public final static int SHIFT = InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK;
	/**
	 * Not final and static: the constructor may widen it for every instance, so that on Mac OS X
	 * it matches release masks the same way SHIFT does.
	 */
	public static int META = InputEvent.META_MASK;
	
	
	public JMultiLineList(String text) {
		super(text);
		this.setFont(new Font("SansSerif", Font.PLAIN, 10));
		setMarginHeight(2);
		this.addMouseListener(this);
		// Adds the button-1 bit so that an exact comparison with the modifiers of a meta-click
		// release succeeds.
		if (System.getProperty("os.name").equals("Mac OS X") && GestaltEnv.getJavaVersion() >= 1.4) {
			META = InputEvent.META_MASK | InputEvent.BUTTON1_MASK;
		}
	}

	public JMultiLineList() {
		this("");
	}
		
	public JMultiLineList(int options) {
		this("");
		// Of the options, only the OFFSCREEN bit is read here. It turns on the buffered repaint
		// path.
		if ( (options & JScrollList.OFFSCREEN) != 0 )
			buffer = true;		
	}
		
	/**
	 *  Set the contents of the List and resize it to fit.
	 *  list is the list's content.
	 */
	public void setList(String directory, String[] list) {
		// Clearing measured makes setSize call measure again for the new lines before it sizes the
		// component.
		measured = false;
		newList(directory,list);
		setSize();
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
	
	public void setItemFColor(Color c) {
		itemFColor = c;
	}
	public void update() {
		repaint();
	}
	
	public void repaint() {
		// The offscreen image exists only if newList ran while the component had a positive size.
		// Until then the buffer stays unrendered.
		if (buffer && offscreen != null)
			updateOffscreen();
		if (this.isVisible())
			super.repaint();
	}
	

	/*
	 * Function: newList()
	 * Description: 	 
	 * Replace the lines with a new list and reset all selection state.
	 */

	protected synchronized void newList(String directory, String[] list) {
		currTop = 0;
		lastSelected = 0;
		lines = list;
		linesLeft = list.length;
		states = new int[list.length];
		// Every row starts unselected, but selcnt and selectionMade keep their old values here.
		for(int i=0;i<states.length;i++)
			states[i]=2;
		num_lines = lines.length;
		// Sized per line so that measure can record each line's pixel width. updateOffscreen reads
		// these widths to align the text.
		line_widths = new int[num_lines];
		if (buffer) {
			Dimension d = getSize();
			offscreen = (d.width > 0 && d.height > 0) ? createImage(d.width, d.height) : null;
		}
		repaint();
	}
	
	public String getItem(int i) {
		return lines[i];
	}
	
	public String[] getSelectedItems() {
		// The array length comes from selcnt, so the count must match the number of 1 entries in
		// states. Items are filled in row order.
		String[] items = new String[selcnt];
		for(int i=0,idx=0;i<states.length;i++)
			if (states[i]==1) items[idx++] = lines[i];
		return items;
	}
	
	public int getSelectedIndex() {
		for(int i=0;i<states.length;i++)
			if (states[i]==1) return i;
		// Returns 0 when nothing is selected, so callers cannot tell that case from row 0 being
		// selected.
		return 0;
	}
	
	public void addItem(String s,int i) {
		System.out.println("addItem " + s + " " + i);
	}

	public synchronized void select(int i) {
		// A plain click, or any click outside multi mode, replaces the selection with one row.
		if (!multi || ((this.modifiers != SHIFT) && (this.modifiers != META))) {
			for(int j=0;j<states.length;j++)
				states[j]=2;
			selcnt=0;
		} else {
			if (multi && modifiers == SHIFT) {
				if (!selectionMade) {
					states[0] = 2;
					selcnt = 0;
				}
				// Both range bounds are exclusive. Example: with lastSelected 2 and a shift-click
				// on 5, rows 3 and 4 are set here, row 5 is set below, and selcnt grows by 3 if
				// none of them were already selected.
				if (i > lastSelected) 
					for(int j=lastSelected+1;j<i;j++){
						if (states[j]!=1) selcnt++;
						states[j]=1;
					}
				else 
					for(int j=i+1;j<lastSelected;j++){
						if (states[j]!=1) selcnt++;
						states[j]=1;
					}
			} else if (!selectionMade && multi && modifiers == META) {
				states[0] = 2;
				selcnt=0;
			}
		} 
		if (!selectionMade) 
			selectionMade = true;
		// Only counts the row if it was not already selected, so selecting the same row twice
		// keeps selcnt correct.
		if (states[i]!=1) selcnt++;
		states[i]=1;
		lastSelected=i;
		update();
	}

	public synchronized void deselect(int i) {
		states[i]=2;
		if (lastSelected==i) 
			lastSelected=0;
		// Decrements without checking the row's previous state, so callers must only deselect rows
		// that are currently selected.
		selcnt--;
		update();
	}
	private int getVisRows() {
		// Adds one row to cover a partly visible row. Example: a 100-pixel viewport with 14-pixel
		// items gives 100/14+1 = 8.
		return ((getParent().getSize().height) / getItemHeight()) + 1;
	}
	
	// Catch mouse releases here; the timer event then passes the result to the parent
	public void processEvent(AWTEvent e) { 
			if (e.getID()==MouseEvent.MOUSE_RELEASED) {
				clicks = ((MouseEvent)e).getClickCount();
				modifiers = ((MouseEvent)e).getModifiers();
	
				// The first release starts a one-third-second timer (1000/3 = 333 ms). Releases
				// that arrive before it pops only record currItem for the double-click check.
				if (t==null) {
					initItem = getItem(((MouseEvent)e).getPoint());
					// A release below the last row is treated as row 0.
					if  (initItem==-1) initItem = 0;
					t = new Timer(this,1000/3);
					t.start();				
				} else
					currItem = getItem(((MouseEvent)e).getPoint());
			}
			if (e.getID()==TimerPopEvent.ID) {
				t = null;
				// A double-click counts only if the first release and the latest release hit the
				// same row. That row is selected and passed on as an action.
				if (clicks>1 && initItem==currItem) {
					select(initItem);
					// The event source is the grandparent, which is the JScrollList that holds the
					// viewport.
					ActionEvent dblClicked = new ActionEvent(getParent().getParent(), ActionEvent.ACTION_PERFORMED, lines[initItem]);
					((JScrollList)(getParent().getParent())).actionPerformed(dblClicked);
					this.repaint();
				} else if (initItem < states.length) {
					int change;
					if (states[initItem]==1) {
						deselect(initItem);
						change = ItemEvent.DESELECTED;
					} else {
						select(initItem);
						change = ItemEvent.SELECTED;
					}
					this.repaint();
					ItemEvent clicked = new ItemEvent((ItemSelectable)getParent().getParent(), ItemEvent.ITEM_STATE_CHANGED, lines[initItem], change);
					((JScrollList)(getParent().getParent())).itemStateChanged(clicked);
				}
			}
	}

	public int getItem(Point p) {
		if (p.y != 0) {
			// Integer division maps a pixel offset to a row. Example: with an item height of 14, y
			// = 30 gives row 2. Offsets past the last row give -1, and y = 0 gives row 0.
			int ret = p.y / getItemHeight();
			if (ret >= lines.length)
				return -1;
			return ret;
		}
		return 0;

	}

	// Scroll the list by a pixel delta from the vertical scrollbar
	public void valueChanged(int delta) {
		// Converts a pixel delta into whole rows and truncates toward zero. Example: a delta of 28
		// with 14-pixel items moves 2 rows, but a delta of 10 moves none. The result is clamped to
		// the range 0 to lines.length.
		currTop += delta / getItemHeight();
		if (currTop < 0)
			currTop = 0;
		else if (currTop > lines.length)
			currTop = lines.length;
		linesLeft = lines.length - currTop;
	}
	
	public int getItemHeight() {
		// Row pitch in pixels, the height of the text line plus its margin. Hit testing, scrolling
		// and drawing all step by this value.
		return line_height + margin_height;
	}
	
	public void setSize() {
		int width = 0;
		int height = 0;
		try {
		if (lines.length==0) {
			// The width is 64 'm' widths of the JScrollList font. An empty list is still sized to
			// fill the visible rows.
			width = ((JScrollList)getParent().getParent()).getColumnWidth() * 64;
			height = getVisRows() * getItemHeight();
		} else {
			if (!measured)
				measure();
			width = Math.min(((JScrollList)getParent().getParent()).getColumnWidth() * 64,((JViewport)getParent()).getExtentSize().width);
			// The height is whichever is taller, all rows or the visible rows, so the list always
			// covers the viewport. Example: 5 rows at 14 pixels in a 100-pixel viewport gives
			// max(70, 112) = 112.
			height = Math.max(lines.length * getItemHeight(),getVisRows() * getItemHeight());
		}
		preferredSize = new Dimension(width,height);
		
		} catch ( Throwable tossed ) { tossed.printStackTrace();
			
		}
		// Runs even after a caught failure, using whatever width and height were reached (0 if
		// none).
		this.setBounds(0,0,width,height);
	}
	
	public void setSize(Dimension d) {
		preferredSize = d;
	}
	
	public Dimension preferredSize() {
		// Computed on first request. setSize(Dimension) can override it directly.
		if (preferredSize==null) 
			setSize();
		return preferredSize;
	}

	public void setMultipleMode(boolean b) {
		multi = b;
	}

	public boolean isMultipleSelection() {
		return multi;
	}
		
	public void paint(Graphics g) { 
		// Newer runtimes paint directly. Older ones draw the prepared listImage, which must
		// already exist.
		if (GestaltEnv.getJavaVersion() > 1.3)
			drawListImage(g);
		else {
			// otherwise use offscreen to create image to scroll
			if (buffer)
				updateOffscreen();
			g.drawImage(listImage,0,0,null);
		}
	}
	
	void clearImage(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0,0,offscreen.getWidth(null),offscreen.getHeight(null));
	}

	private void updateOffscreen() {
		if (!measured)
			measure();
		Dimension size = preferredSize();
		int y = line_ascent;
		Graphics g = offscreen.getGraphics();
		
		clearImage(g);
		
		if (lines.length == 0) {
			return;
		}
		
		int i,x;
		// Alignment codes: 1 centers the line, 2 right-aligns it, anything else uses the left
		// margin. Example: in a 200-pixel width, an 80-pixel line centers at x = 60.
		for(i = currTop ; i < Math.min(linesLeft,currTop+getVisRows()) ; i++) {
			// Where to draw the line?
			switch(alignment) {
			case 1: x = (size.width - line_widths[i])/2; break;  // centered
			case 2: x = size.width - margin_width - line_widths[i]; break;  // right-aligned
			default: x = margin_width;
			}
			
			// A selected row gets the highlight color with white text. Other rows use the item
			// colors.
			if (states[i]==1) {
				g.setColor(itemSelect);
				g.fillRect(0,y-line_height+margin_height/2,size.width,line_height);
				g.setColor(Color.white);
			} else { 
				g.setColor(itemBColor);
				g.fillRect(0,y-line_height+margin_height/2,size.width,line_height);
				g.setColor(itemFColor);
			}
			// Draw it
			g.drawString(lines[i], x, y);
			
			// Move to next line
			y = y + line_height +margin_height;
		}
		invalidate();
	}

	private void initListImage() { 
		// Only the pre-1.4 painting path needs the image. It is sized from preferredSize, which
		// must already be set.
		if (GestaltEnv.getJavaVersion() > 1.3)
		 return;
		try { 
		   listImage = createImage(preferredSize.width,preferredSize.height);
		   if (listImage != null) {
		   		Graphics g = listImage.getGraphics();
		   		if (g==null)
		   			System.out.println("graphics is null");
		   		} else {
		   			System.out.println("listImage is null");
		   		}
		}catch (Exception e) { e.printStackTrace(); }
	}
	protected void drawListImage(Graphics g) {
		Dimension size = preferredSize;
		int y = line_ascent;
		FontMetrics fm = g.getFontMetrics();
		int x = margin_width;
		// Draws at least as many rows as are visible, so the space below the last item is filled
		// with the item background.
		for(int i = 0 ; i < Math.max(lines.length,getVisRows()) ; i++) {
			if (i<lines.length && states[i]==1) {
				g.setColor(itemBColor);
				// A selected row is filled in three bands: background up to SMIDGE left of the
				// text, highlight over the text plus one 'm' width, then background for the rest.
				g.fillRect(0,y-line_height+margin_height/2,x-SMIDGE,line_height);
				g.setColor(itemSelect);
				g.fillRect(x-SMIDGE,y-line_height+margin_height/2,x+fm.stringWidth(lines[i])+fm.stringWidth("m"),line_height);
				g.setColor(itemBColor);
				g.fillRect(x+fm.stringWidth(lines[i])+fm.stringWidth("m"),y-line_height+margin_height/2,size.width,line_height);
				g.setColor(itemFColor);
			} else { 
				g.setColor(itemBColor);
				g.fillRect(0,y-line_height+margin_height/2,size.width,line_height);
				g.setColor(itemFColor);
			}
			// Draw it
			if (i<lines.length)
				g.drawString(lines[i], x, y);
			// Move to next line
			y = y + line_height +margin_height;
		}		
	}

	protected void drawListImage() {
		// Same drawing as the Graphics version, but into listImage. It stops with a logged error
		// if the image could not be created.
		initListImage();
		if (listImage==null) {
			logger.error("Failed to init Image");
			return;
		}
		if (!measured)
			measure();
		Dimension size = preferredSize;
		int y = line_ascent;
		Graphics g = listImage.getGraphics();
		FontMetrics fm = g.getFontMetrics();
		int x = margin_width;
		for(int i = 0 ; i < Math.max(lines.length,getVisRows()) ; i++) {
			if (i<lines.length && states[i]==1) {
				g.setColor(itemBColor);
				g.fillRect(0,y-line_height+margin_height/2,x-SMIDGE,line_height);
				g.setColor(itemSelect);
				g.fillRect(x-SMIDGE,y-line_height+margin_height/2,x+fm.stringWidth(lines[i])+fm.stringWidth("m"),line_height);
				g.setColor(itemBColor);
				g.fillRect(x+fm.stringWidth(lines[i])+fm.stringWidth("m"),y-line_height+margin_height/2,size.width,line_height);
				g.setColor(itemFColor);
			} else { 
				g.setColor(itemBColor);
				g.fillRect(0,y-line_height+margin_height/2,size.width,line_height);
				g.setColor(itemFColor);
			}
			// Draw it
			if (i<lines.length)
				g.drawString(lines[i], x, y);
			// Move to next line
			y = y + line_height +margin_height;
		}		
	}

	// Mouse handler
	public void actionPerformed(ActionEvent e) {
		System.out.println(e.toString());
	}
	public void mouseClicked(MouseEvent e) {
		System.out.println("clicked " + e.getClickCount());
	}
	public void mouseEntered(MouseEvent e) {
		System.out.println("mll: mouseEntered");
	}
	public void mouseExited(MouseEvent e) {
		System.out.println("mll: moseExited");
	}
	public void mousePressed(MouseEvent e) {
		System.out.println("mll: mousePressed");
	}
	public void mouseReleased(MouseEvent e) {
		System.out.println("mll: mouseReleased");
		// Restarts the timer with a 50 ms delay (1000/20) and consumes the event.
		t = new Timer(this,1000/20); 
		t.start();				
		e.consume();
	}

}
