/*
 * Draws a one-pixel frame, gray on the top and left edges and white on the bottom and right,
 * giving a sunken look; the insets reserve exactly that pixel on each side.
 */
package org.velreto.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A sunken frame around a component: the Swing twin of
 * org.velreto.imaging.PictureFrame.
 */
public class PictureBorder implements Border {

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    g.setColor(Color.gray);
    g.drawLine(x, y, x + width - 1, y);
    g.drawLine(x, y, x, y + height - 1);
    g.setColor(Color.white);
    g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
  }

  public Insets getBorderInsets(Component c) {
    return new Insets(1, 1, 1, 1);
  }

  public boolean isBorderOpaque() {
    return false;
  }
}
