package org.velreto.widgets;

import java.awt.ScrollPane;
import java.awt.event.AdjustmentListener;

/**
 * The scrolling box ScrollText shows its text in; the policy is a
 * ScrollPane one (as needed, always, never).
 */
public class ScrollBox extends ScrollPane {
  static final long serialVersionUID = 1L;

  public ScrollBox(int policy) {
    super(policy);
  }

  public void addAdjustmentListener(AdjustmentListener l) {
    getVAdjustable().addAdjustmentListener(l);
  }

  public void setUnitIncrement(int i) {
    getVAdjustable().setUnitIncrement(i);
  }

  public void setBlockIncrement(int i) {
    getVAdjustable().setBlockIncrement(i);
  }
}
