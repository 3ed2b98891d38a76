/*
 * A JButton that is always made opaque and can describe itself for serialization. Its serialized
 * name is its class name, and getParms describes it by its text alone, so the icon is never
 * recorded.
 */
package org.velreto.widgets;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;

import org.renvatec.serial.ParmedSerializable;

public class SwingButton extends JButton implements Serializable, ParmedSerializable{
  public SwingButton(){
    setOpaque(true);
  }

  public SwingButton(Icon icon){
    super(icon);
    setOpaque(true);
  }

  public SwingButton(String text){
    super(text);
    setOpaque(true);
  }

  public SwingButton(String text, Icon icon){
    super(text, icon);
    setOpaque(true);
  }

  public void setLabel(String text){
    setText(text);
    setContentAreaFilled(true);
  }

  public String getName(){
    return getClass().getName();
  }

  public void serializeInit(Object me){}

  public void serializeInit(){}

  public String getSerializedName(){
    return getClass().getName();
  }
  
  /**
   * Adds one type and one value, matching the signature of the String constructor.
   */
  public void getParms(Vector classes, Vector parms){
    classes.addElement(String.class);
    parms.addElement(getText());
  }
}
