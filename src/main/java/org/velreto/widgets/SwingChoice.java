/*
 * A JComboBox that gives list-style names (getItem, insert, select, removeAll), forwarding each
 * one to the matching JComboBox method.
 */
package org.velreto.widgets;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class SwingChoice extends JComboBox implements ChoiceInterface{
  public void addItem(Object item){
    super.addItem(item);
  }

  public Object getItem(int idx){
    return getItemAt(idx);
  }

  public void insert(Object o, int idx){
    insertItemAt(o, idx);
  }

  public void select(int idx){
    setSelectedIndex(idx);
  }
  
  /**
   * Overrides Container.removeAll, so this clears the list items rather than child components.
   */
  public void removeAll(){
    super.removeAllItems();
  }

  public void addItemListener(ItemListener l){
    super.addItemListener(l);
  }
}
