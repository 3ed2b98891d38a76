/*
 * A JMenu whose items are added, inserted and removed through MenuItemInterface. Each call casts
 * to JMenuItem and forwards to the JMenu method. Serialization describes the menu by its label
 * text alone.
 */
package org.velreto.widgets;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.renvatec.serial.ParmedSerializable;

public class SwingMenu extends JMenu implements MenuInterface, Serializable, ParmedSerializable{
  /**
   * These hold the Action and the tear-off flag given to their constructors, and stay null
   * otherwise.
   */
  Action original = null;
  Boolean tearOffB = null;
  
  public SwingMenu(){
  }

  public SwingMenu(String label){
    super(label);
  }

  public SwingMenu(Action a){
    super(a);
    original = a;
  }

  public SwingMenu(String label, boolean tearOff){
    super(label, tearOff);
    tearOffB = new Boolean(tearOff);
  }

  public MenuItemInterface getItemInterface(int index){
    return(MenuItemInterface)getItem(index);
  }

  public void add(MenuItemInterface mii){
    add((JMenuItem)mii);
  }

  public void insertItemInterface(MenuItemInterface mii, int index){
    insert((JMenuItem)mii, index);
  }

  /**
   * Resolves the index to its item, then removes that object through removeItemInterface.
   */
  public void remove(int index){
    removeItemInterface((MenuItemInterface)getItem(index));
  }

  public void removeItemInterface(MenuItemInterface mii){
    remove((JMenuItem)mii);
  }
    
  public void serializeInit(Object me){}

  public void serializeInit(){}

  public String getName(){
    return getClass().getName();
  }

  public String getSerializedName(){
    return getClass().getName();
  }
  
  /**
   * Records only the label, so a menu built from an Action or a tear-off flag is described as the
   * String constructor would build it.
   */
  public void getParms(Vector<Class<?>> classes, Vector<Object> parms){
    classes.addElement(String.class);
    parms.addElement(getText());
  }
}
