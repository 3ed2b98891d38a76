/*
 * Draws a gray rectangle one pixel outside the component's bounds, then white lines just past its
 * bottom and right edges, giving a sunken look; a null component draws nothing.
 */
package org.velreto.imaging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws a sunken frame around a component, in its container's graphics.
 */
public class PictureFrame {
  public static void frame(Graphics g, Component c) {
    if (c == null)
      return;
    Rectangle b = c.getBounds();
    g.setColor(Color.gray);
    g.drawRect(b.x - 1, b.y - 1, b.width + 1, b.height + 1);
    g.setColor(Color.white);
    g.drawLine(b.x - 1, b.y + b.height + 1, b.x + b.width + 1, b.y + b.height + 1);
    g.drawLine(b.x + b.width + 1, b.y - 1, b.x + b.width + 1, b.y + b.height + 1);
  }
}
