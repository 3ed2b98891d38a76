package org.velreto.widgets;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * A JFrame that goes away when its window is closed; the program ends with
 * the last one. Its menu bar is kept as a MenuBarInterface.
 */
public class CloseableJFrame extends JFrame {
  static final long serialVersionUID = 1L;
  MenuBarInterface menubar = null;

  public CloseableJFrame() {
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        for (Frame f : Frame.getFrames()) {
          if (f.isDisplayable())
            return;
        }
        System.exit(0);
      }
    });
  }

  public MenuBarInterface getMenuBarInterface() {
    return menubar;
  }

  public void setMenuBarInterface(MenuBarInterface mb) {
    menubar = mb;
    setJMenuBar((JMenuBar) mb);
  }
}
