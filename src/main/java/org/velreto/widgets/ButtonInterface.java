/*
 * The label setting and click listening that console buttons such as AWTButton provide.
 */
package org.velreto.widgets;

import java.awt.event.ActionListener;

public interface ButtonInterface {

	void setLabel(String label);

	void addActionListener(ActionListener l);

}
