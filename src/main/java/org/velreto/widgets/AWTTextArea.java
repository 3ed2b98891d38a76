package org.velreto.widgets;

import java.awt.TextArea;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.event.DocumentListener;

import org.velreto.cmdIO.CmdOutThread;

/**
 * An AWT TextArea that a console writes its output to, the AWT twin of
 * SwingTextArea.
 */
public class AWTTextArea extends TextArea implements TextInterface {
  static final long serialVersionUID = 1L;
  transient Thread oaccessor = new CmdOutThread(this);
  OutputStream os;

  public AWTTextArea(int rows, int columns) {
    super(rows, columns);
  }

  public AWTTextArea(String text, int rows, int columns) {
    super(text, rows, columns);
  }

  public void append(String s) {
    super.append(s);
  }

  public void appendText(String s) {
    super.appendText(s); // TextArea.append calls appendText
  }

  public void close() throws IOException {
  }

  public void setOutputStream(OutputStream os) {
    this.os = os;
  }

  public OutputStream getOutputStream() {
    return os;
  }

  public Thread getOutThread() {
    return oaccessor;
  }

  public void quiesce(boolean state) {
    ((CmdOutThread)oaccessor).quiesce(state);
  }

  /** Moves the caret to the offset, which scrolls it into view. */
  public void setScroll(int offset) {
    if (offset >= 0)
      setCaretPosition(offset);
  }

  public void addDocumentListener(DocumentListener dl) {
    throw new IllegalArgumentException("AWTTextArea: addDocumentListener unimplemented");
  }
}
