/*
 * Implements a lightweight AWT push button that paints a rounded outline and a one-color bitmap
 * icon into an offscreen image, then copies that image to the screen. The mouse callbacks track
 * whether the button is pressed and whether the pointer is inside. paint reads those two flags to
 * choose the filled pressed look, and a release inside the button sends an ActionEvent to
 * listeners kept in an AWTEventMulticaster chain.
 */
package org.velreto.gui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** Provides a button, containing an icon, drawn as a rounded outline
 * that is filled with a darker color while it is pressed.
 */
class ImageButton extends Component implements MouseListener
{
	protected boolean mouseDown;
	protected boolean mouseInButton;
	protected String buttonLabel;
	/**
	 * One int per icon row; bit 15 is the leftmost pixel, and only the low 16 bits are drawn.
	 */
	protected int[] buttonIcon;
	protected int buttonWidth;
	protected int buttonHeight;
	protected static final Color defaultButtonColor = new Color(0x33, 0x99, 0x33);
	protected Color buttonColor = defaultButtonColor;
	protected Color buttonFillColor = Color.white;
	protected Color buttonClickColor = defaultButtonColor.darker().darker();

	private static int nextEventID = 2000;
	/**
	 * Each instance takes the next id from the shared counter, so the first button fires events
	 * with id 2000 and the second with 2001.
	 */
	private int eventID = nextEventID++;
	private ActionListener listeners = null;

	protected static final int buttonRound = 8;
	protected Image offscreenImage = null;
	protected Graphics offscreenGraphics = null;

	protected ImageButton(String buttonLabel, int[] buttonIcon, int buttonWidth, int buttonHeight)
	{
		this.buttonLabel = buttonLabel;
		this.buttonIcon = buttonIcon;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		addMouseListener(this);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(buttonWidth, buttonHeight);
	}

	public Dimension getMinimumSize()
	{
		return this.getPreferredSize();
	}

	public void update(Graphics g)
	{
		// Calls paint directly, and paint covers the whole area from the offscreen image.
		this.paint(g);
	}	

	public void paint(Graphics g)
	{

		Dimension d = this.getSize();

		// The buffer is recreated only when the component size changes.
		if (offscreenImage == null ||
		  (offscreenImage.getWidth(this) != d.width) ||
		  (offscreenImage.getHeight(this) != d.height))
		{
			offscreenImage = createImage(d.width, d.height);
			offscreenGraphics = offscreenImage.getGraphics();
		}
		Graphics osg = offscreenImage.getGraphics();

		int x, v, mask;

		// clear background
		osg.setColor(getBackground());	
		osg.fillRect(0, 0, d.width, d.height);

		// the button begins at this x position
		x = (d.width - buttonWidth) / 2;

		// define the rounded button shape
		if (mouseDown && mouseInButton)
		{
			osg.setColor(buttonClickColor);
			osg.fillRoundRect(x, 0, buttonWidth-1, buttonHeight-1, buttonRound, buttonRound);
		} else {
			Color bg = getBackground();
			float [] hsb = java.awt.Color.RGBtoHSB (bg.getRed(),bg.getGreen(),bg.getBlue(),null);
			// outline contrasts with the background brightness
			osg.setColor (hsb [2] < .66f ? Color.white : Color.black);
			osg.drawRoundRect(x, 0, buttonWidth-1, buttonHeight-1, buttonRound, buttonRound);
		}

		// render pixels in the icon
		int rows = buttonIcon.length;
		for (int row = 0; row < rows; row++)
		{
			v = buttonIcon[row];
			// draw each run of set pixels (rather than each pixel)
			mask = 0x8000;
			int col=5,start=col;	// icon is drawn five columns in
			while (mask != 0)
			{
				// skip unset pixels
				for (start=col; mask != 0; mask >>>= 1, col++)
					if ((v & mask) != 0) break;
				if (mask == 0) break;

				// draw set pixels
				for (start=col; mask != 0; mask >>>= 1, col++)
					if ((v & mask) == 0) break;
				osg.setColor(buttonColor);
				osg.drawLine(x + start, row+2, x + col-1, row+2);
			}
		}

		// paint the image offscreen, to prevent flicker
		g.drawImage(offscreenImage, 0, 0, this);
	}

	public synchronized void addActionListener(ActionListener l)
	{
		listeners = AWTEventMulticaster.add(listeners, l);
	}
	public synchronized void removeActionListener(ActionListener l)
	{
		listeners = AWTEventMulticaster.remove(listeners, l);
	}
	public String getActionCommand()
	{
		return buttonLabel;
	}
	protected void processEvent(AWTEvent event)
	{
		if (event instanceof ActionEvent) 
		{
			processActionEvent((ActionEvent)event);
		} else 
			super.processEvent(event);
	}
	protected void processActionEvent(ActionEvent event)
	{
		if (listeners != null)
		{
			listeners.actionPerformed(event);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}
	public void mouseEntered(MouseEvent e)
	{
		mouseInButton = true;
		// Appearance changes on entry or exit only while the button is pressed.
		if (mouseDown) repaint();
	}
	public void mouseExited(MouseEvent e)
	{
		mouseInButton = false;
		if (mouseDown) repaint();
	}
	public void mousePressed(MouseEvent e)
	{
		mouseInButton = true;
		mouseDown = true;
		repaint();
	}
	public void mouseReleased(MouseEvent e)
	{
		// An action fires only when the release happens while the pointer is still inside.
		if (mouseInButton && mouseDown)
			processActionEvent(new ActionEvent(this, eventID, getActionCommand()));
		mouseInButton = false;
		mouseDown = false;
		repaint();
	}

}
