/*
 * Pairs an integer start with a Font and a Color. The constructor sets all three, and each one can
 * be read or replaced afterwards through its own getter and setter.
 */
package org.velreto.widgets;

import java.awt.Color;
import java.awt.Font;

public class TextDescriptor {

	int start=0;
	Color color;
	Font font;
	
	public TextDescriptor(int s, Font f, Color c) {
		start=s;
		font=f;
		color=c;
	}
	
	public int getStart() {
		return start;
	}
	
	public Color getColor() {
		return color;
	}
	
	public Font getFont() {
		return font;
	}
	
	public void setStart(int start) {
		this.start=start;
	}
	
	public void setColor(Color color) {
		this.color=color;
	}
	
	public void setFont(Font font) {
		this.font=font;
	}
}
