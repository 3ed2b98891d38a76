/*
 * A java.awt.Button seen as a ButtonInterface; Button already supplies setLabel and
 * addActionListener.
 */
package org.velreto.widgets;

import java.awt.Button;

/**
 * The AWT twin of SwingButton.
 */
public class AWTButton extends Button implements ButtonInterface {
  static final long serialVersionUID = 1L;

  public AWTButton() {
    super();
  }

  public AWTButton(String label) {
    super(label);
  }
}
