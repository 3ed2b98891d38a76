/*
 * Builds a modal dialog that collects a search string and a direction; the caller shows it, and
 * once it hides, reads isSelection, getFind and isForward to decide whether and how to search.
 */
package org.velreto.widgets;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The modal Find dialog: the text to find and the direction to search in.
 */
public class FindDlog extends JDialog {
  static final long serialVersionUID = 1L;
  JTextField find = new JTextField(24);
  JRadioButton forward = new JRadioButton("Forward", true);
  JRadioButton backward = new JRadioButton("Backward");
  /**
   * Written only by the Find button's handler; Cancel does not touch it.
   */
  boolean selection = false;

  public FindDlog(JFrame parent) {
    // The true argument makes the dialog modal, so setVisible(true) blocks the caller until one of
    // the buttons hides it.
    super(parent, "Find", true);
    JPanel p = new JPanel(new GridLayout(3, 1));
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(new JLabel("Find:"));
    row.add(find);
    p.add(row);
    // The group keeps exactly one direction selected, and forward starts selected.
    ButtonGroup dir = new ButtonGroup();
    dir.add(forward);
    dir.add(backward);
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(forward);
    row.add(backward);
    p.add(row);
    JButton ok = new JButton("Find");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(e -> {
      // An empty field counts as no choice: the dialog still closes, but isSelection reports
      // false.
      selection = find.getText().length() > 0;
      setVisible(false);
    });
    cancel.addActionListener(e -> setVisible(false));
    row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    row.add(cancel);
    row.add(ok);
    p.add(row);
    setContentPane(p);
    // Pressing Enter in the text field triggers Find.
    getRootPane().setDefaultButton(ok);
    pack();
    // A null argument centers the dialog on the screen rather than over the parent.
    setLocationRelativeTo(null);
  }

  /** Whether Find was chosen with something to find. */
  public boolean isSelection() {
    return selection;
  }

  public String getFind() {
    return find.getText();
  }

  public boolean isForward() {
    return forward.isSelected();
  }
}
