/*
 * Items are Objects addressed by index, and listeners added by addItemListener hear selection
 * changes.
 */
package org.velreto.widgets;

import java.awt.event.ItemListener;

/**
 * A drop down choice, as java.awt.Choice.
 */
public interface ChoiceInterface {

	void addItem(Object item);

	Object getItem(int idx);

	void insert(Object o, int idx);

	void select(int idx);

	void removeAll();

	void addItemListener(ItemListener l);

	int getItemCount();

	int getSelectedIndex();

	Object getSelectedItem();

	boolean isEnabled();

	void setEnabled(boolean b);

}
