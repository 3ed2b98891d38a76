/*
 * A checkbox menu item that listens to its own mouse events. Outside Windows, a setState call on
 * an AWT thread is applied only while the pointer is over the item. mouseEntered sets primed,
 * mouseExited and mouseReleased clear it, and setState reads it.
 */
package org.velreto.widgets;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;

import org.renvatec.serial.ParmedSerializable;

public class SwingCheckboxMenuItem extends JCheckBoxMenuItem
  implements CheckboxMenuItemInterface, MouseListener, ParmedSerializable{
  boolean verbose = false;

  /**
   * True from mouseEntered until the next exit or release; gates setState on AWT threads.
   */
  boolean primed = false;

  public SwingCheckboxMenuItem(String label){
    super(label);
    addMouseListener(this);
  }

  public SwingCheckboxMenuItem(String label, boolean state){
    super(label, state);
    addMouseListener(this);
  }
  
  public void serializeInit(){}

  public void serializeInit(Object me){}

  public void setState(boolean b){
    /*
     * On Windows the state is always set directly.
     */
    if(System.getProperty("os.name").toLowerCase().startsWith("win")){
      super.setState(b);
      return;
    }
    /*
     * Elsewhere, on an AWT thread the state is only set while the mouse is
     * over the item; on other threads only when it actually changes.
     */
    if(Thread.currentThread().getName().indexOf("AWT")>-1){
      if(primed){
	super.setState(b);
      }
    }else{
      if(getState()!=b)
	super.setState(b);
    }
  }
  
  public String getName(){
    return getClass().getName();
  }

  public String getSerializedName(){
    return getClass().getName();
  }

  public void mouseClicked(MouseEvent me){
    if(verbose) System.out.println("SwingCheckboxMenuItem: "+getText()+" clicked "+me.getClickCount());
  }
  
  public void mouseEntered(MouseEvent me){
    primed = true;
  }
  
  public void mouseExited(MouseEvent me){
    primed = false;
  }
  
  public void mousePressed(MouseEvent me){
    if(verbose) System.out.println("SwingCheckboxMenuItem: "+getText()+" mousePressed");
  }
  
  /**
   * Clearing here means that after a click, AWT-thread updates are ignored until the pointer
   * leaves and enters again.
   */
  public void mouseReleased(MouseEvent me){
    primed = false;
  }

  /**
   * Two pairs, the text then the boxed state, matching the (String, boolean) constructor.
   */
  public void getParms(Vector<Class<?>> classes, Vector<Object> parms){
    classes.addElement(String.class);
    classes.addElement(Boolean.TYPE);
    parms.addElement(getText());
    parms.addElement(new Boolean(getState()));
  }
}
