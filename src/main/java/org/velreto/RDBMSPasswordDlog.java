/*
 * Modal Swing dialog that asks for a database user, password and URL. The caller shows it, and
 * since it is modal, setVisible(true) blocks until OK hides it; the caller then reads the three
 * values through the getters. Fields are stacked in one column, the user name is prefilled from
 * the user.name system property and the URL from the constructor argument.
 */
package org.velreto;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.velreto.widgets.DialogInterface;

public class RDBMSPasswordDlog extends JDialog implements DialogInterface {
    JPasswordField pw = new JPasswordField(20);
    JTextField user = new JTextField(15);
    JTextField url = new JTextField(30);
    /**
     * Only hides the dialog; that alone releases the blocked setVisible call and leaves the
     * entered values in place for the getters.
     */
    Action okact = new AbstractAction("OK") {
        public void actionPerformed(ActionEvent evt) {
            setVisible(false);
        }
    };
    JButton ok = new JButton(okact);
    Action rememberAct = new AbstractAction("Remember it") {
        public void actionPerformed(ActionEvent evt) {
            
        }
    };
    JCheckBox rememberIt = new JCheckBox(rememberAct);
    public RDBMSPasswordDlog(JFrame owner, String url_in) {
        super(owner,"RDBMS login",true);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = insets(5,10,5,15);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // Each component takes two grid rows and gridy advances by at least two, so no two
        // components overlap in the column.
        c.gridheight = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        getContentPane().add(new JLabel("Enter the login information for your database manager"),c);
        c.gridy = 3;
        getContentPane().add(new JLabel("User"),c);
        c.gridy = 5;
        user.setText(System.getProperty("user.name"));
        getContentPane().add(user,c);
        c.gridy = 7;
        getContentPane().add(new JLabel("Password"),c);
        c.gridy = 9;
        getContentPane().add(pw,c);
        c.gridy = 11;
        getContentPane().add(new JLabel("URL"),c);
        url.setText(url_in);
        c.gridy = 13;
        getContentPane().add(url,c);
        c.gridy = 15;
        getContentPane().add(rememberIt,c);
        c.gridy = 17;
        // NONE keeps the OK button at its preferred size instead of stretching it across the
        // column like the fields.
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(ok,c);
        // Makes Enter in any field act like pressing OK.
        getRootPane().setDefaultButton(ok);
        // pack must come first: positionWindow centers using the size pack computes.
        pack();
        positionWindow();
    }
    public String getUser() {
        return user.getText();
    }
    public String getPassword() {
        return pw.getText();
    }
    public String getURL() {
        return url.getText();
    }
    public Insets insets(int t,int l,int b,int r) {
        return new Insets(t,l,b,r);
    }
    public void positionWindow() {
        // center the dialog on the screen
        Dimension sSize = getToolkit().getScreenSize();
        int sHeight = sSize.height;
        int sWidth  = sSize.width;
        Dimension aSize  = getSize();
        int aHeight = aSize.height;
        int aWidth = aSize.width;
        // For example, a 1920x1080 screen and a 400x300 dialog give a top-left corner of (760,
        // 390).
        setLocation((sWidth - aWidth)/2,
                    (sHeight - aHeight)/2);
    }
}
