/*
 * A JMenuBar that can be built from an array of menu labels and describes itself the same way.
 * getParms collects each menu's text into an array that matches the Object[] constructor, which
 * makes one SwingMenu per label.
 */
package org.velreto.widgets;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.renvatec.serial.ParmedSerializable;

public class SwingMenuBar extends JMenuBar
  implements MenuBarInterface, Serializable, ParmedSerializable{
  Object[] items = null;

  public SwingMenuBar(){
  }

  /**
   * Each element must be a String; one empty SwingMenu is added per label, in array order.
   */
  public SwingMenuBar(Object[] menus){
    SwingMenu sm;
    for(int i = 0; i < menus.length; i++){
      sm = new SwingMenu((String)menus[i]);
      add((MenuInterface)sm);
    }
  }

  public void add(MenuInterface mbi){
    super.add((JMenu)mbi);
  }

  public int getMenuCount(){
    return super.getMenuCount();
  }

  public MenuInterface getMenuInterface(int index){
    return (MenuInterface)super.getMenu(index);
  }

  public String getName(){
    return "org.velreto.widgets.SwingMenuBar";
  }

  public String getSerializedName(){
    return "org.velreto.widgets.SwingMenuBar";
  }

  public void serializeInit(){}

  public void serializeInit(Object me){}

  public void getParms(Vector<Class<?>> classes, Vector<Object> parms){
    // Rebuilt on every call, sized to the current menu count.
    items = new Object[getMenuCount()];
    for(int i = 0; i < getMenuCount(); i++)
      items[i] = getMenu(i).getText();

    classes.addElement(Object[].class);
    parms.addElement(items);
  }  
}
