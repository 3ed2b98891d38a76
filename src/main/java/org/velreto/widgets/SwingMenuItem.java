/*
 * A JMenuItem that can be used through MenuItemInterface, and whose serialized name is its class
 * name.
 */
package org.velreto.widgets;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.renvatec.serial.ParmedSerializable;

public class SwingMenuItem extends JMenuItem implements Serializable, MenuItemInterface, ParmedSerializable{
  public SwingMenuItem(){
  }

  public SwingMenuItem(String text){
    super(text);
  }

  public SwingMenuItem(Action a){
    super(a);
  }

  public SwingMenuItem(String text, Icon icon){
    super(text, icon);
  }

  public SwingMenuItem(String text, int mnemonic){
    super(text, mnemonic);
  }
  
  public void serializeInit(){}

  public void serializeInit(Object me){}

  /**
   * Overrides Component.getName, so every instance reports its class name whatever setName was
   * given.
   */
  public String getName(){
    return getClass().getName();
  }

  public String getSerializedName(){
    return getClass().getName();
  }
  
  /**
   * Records only the text, paired with String.class to match the single-String constructor; the
   * icon, action and mnemonic are not recorded.
   */
  public void getParms(Vector<Class<?>> classes, Vector<Object> parms){
    classes.addElement(String.class);
    parms.addElement(getText());
  }
}
