/*
 * Builds a modal dialog with a prompt, a text area and an OK button, sized to fit the screen and
 * centred before it appears. Because the constructor shows the modal dialog itself, construction
 * blocks until the dialog is hidden, after which getName returns the typed text.
 */
package org.velreto.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.renvatec.files.Resources;

/** Modal dialog that asks the user to type a name.
 */
public class NameChooserDlog extends JDialog 
	implements ActionListener
{
	/**
	 * Holds the typed name so getName can read it after the dialog has closed.
	 */
	JTextArea text = null;

	static final long serialVersionUID=400159534061863941L;

	public NameChooserDlog ( Frame parent)
	{
		super (parent,"Select name",true);
		JButton ok = new JButton ("OK");
		JLabel prompt = new JLabel	("Please select a name");
		getContentPane().add (prompt,BorderLayout.NORTH);
		text = new JTextArea();
		getContentPane().add (text,BorderLayout.CENTER);
		getContentPane().add (ok ,BorderLayout.SOUTH);
		ok.addActionListener (this);
		pack();
		// Runs after pack() because centring uses the packed size.
		positionWindow();
		getRootPane().setDefaultButton (ok);
		// Modal, so this call returns only once actionPerformed or closing hides the dialog.
		setVisible (true);
	}
	
	public String getName () {
		return text.getText();	
	}

	public String[] getSers () {
		return Resources.getInstance().getEntries (".ser");
	}
	
	public void actionPerformed (ActionEvent evt) {
		if (text.getText() != null) {
			setVisible (false);
			dispose();
		}
	}

	public void positionWindow () {
		Dimension sSize = getToolkit().getScreenSize();
        int sHeight = sSize.height;
        int sWidth  = sSize.width;

        Dimension aSize = getSize();
        int aHeight = aSize.height;
        int aWidth  = aSize.width;

        if( aHeight > sHeight || aWidth > sWidth ) {
            // On a 1920x1080 screen, a 2000-wide dialog shrinks to (1920*4)/5 = 1536 and is then
            // placed at x = (1920-1536)/2 = 192.
            if( aHeight > sHeight ) aHeight = (sHeight * 4)/5;
            if( aWidth  > sWidth  ) aWidth  = (sWidth  * 4)/5;
            setSize( aWidth,aHeight );
            this.invalidate();
        }
        setLocation( ((sWidth - aWidth)/2), (sHeight - aHeight)/2 );
	}
}
