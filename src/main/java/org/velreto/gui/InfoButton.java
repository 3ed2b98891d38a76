/*
 * Supplies ImageButton with the "Info" label, a 16-row icon and a 17 by 21 button, while reporting
 * a preferred width of 22.
 */
package org.velreto.gui;

import java.awt.Dimension;

import org.renvatec.serial.BlankSerializable;

/** Small button showing an "i" icon.
 */
public class InfoButton extends ImageButton implements BlankSerializable
{
	static final String buttonLabel = "Info";
	static final int infoButtonWidth = 17;
	static final int infoButtonInset = 5;
	static final int buttonHeight = 21;

	static final int[] buttonIcon = {
		0x0000,	// 0000000000
		0x0000,	// 0000000000
		0x1800,	// 0001100000
		0x3c00,	// 0011110000
		0x3c00,	// 0011110000
		0x1800,	// 0001100000
		0x0000,	// 0000000000
		0x7c00,	// 0111110000
		0x7c00,	// 0111110000
		0x3c00,	// 0011110000
		0x3c00,	// 0011110000
		0x3c00,	// 0011110000
		0x3c00,	// 0011110000
		0x7e00,	// 0111111000
		0x7e00,	// 0111111000
		0x0000		// 0000000000
	};

	public InfoButton()
	{
		super(buttonLabel, buttonIcon, infoButtonWidth, buttonHeight);
	}

	public Dimension getPreferredSize()
	{
		// ImageButton.paint spreads the 5 extra pixels by centering the 17-pixel button, which
		// gives x = 2 at preferred size.
		return new Dimension(infoButtonWidth + infoButtonInset, buttonHeight);
	}
}
