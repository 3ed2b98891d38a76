/*
 * Wraps a Swing text component in a scroll pane and forwards text, selection, caret, font, size
 * and listener calls to it. The wrapped component is the viewport's view, reached through getImp,
 * and must implement SwingTextImpl. The system property "console" or the view argument picks
 * between the pane and the area variant. Most methods check initialized first, so calls made
 * before a constructor body runs go to JScrollPane itself rather than to a view that does not
 * exist yet. Each constructor also creates a CmdOutThread for this widget, exposed through
 * getOutThread, and an output stream can be attached with setOutputStream.
 */
package org.velreto.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

import org.velreto.cmdIO.CmdOutThread;
import org.velreto.common.Configuration;
import org.velreto.widgets.impl.SwingTextAreaImpl;
import org.velreto.widgets.impl.SwingTextImpl;
import org.velreto.widgets.impl.SwingTextPaneImpl;

public class SwingTextArea extends JScrollPane
                        implements TextInterface, AdjustmentListener, Serializable {
	/**
	 * Transient, so it is not serialized; readObject builds a new one once the rest of the state
	 * is restored.
	 */
	transient Thread oaccessor;

	public OutputStream os;
    /**
     * Scrollbar value from the last adjustment event, kept so the next event can report only the
     * change.
     */
    int curValue = 0;
	/**
	 * Stays false while the JScrollPane superclass constructor runs, because field initializers
	 * run after it; the overrides below fall back to JScrollPane until a constructor body sets it
	 * true.
	 */
	boolean initialized = false;
	int tcols,trows;
	/**
	 * Set once setMinimumSize is called; until then getMinimumSize reports the preferred size
	 * instead.
	 */
	boolean minSet=false;
	
	/**
	 * Construct a scrollable TextArea of the given rows and columns,
	 * with a fixed viewport size.
	 */
	public SwingTextArea(int rows, int columns) {
		// Must come before getImp, which throws IllegalStateException while this is false.
		initialized=true;
		Dimension size;
		// The viewport gets a fixed 880 by 440 size as its current, preferred and maximum size,
		// whatever rows and columns are given.
		size = new Dimension(880, 440);
		getViewport().setSize(size);
    getViewport().setPreferredSize(size);
    getViewport().setMaximumSize(size);
		// No view exists yet at this point, so getImp creates a new component sized to rows and
		// columns, of the kind named by the console system property.
		setViewportView((JComponent)getImp(rows,columns));

    ((JTextComponent)getViewport().getView()).setHighlighter(new ColorHighlighter(Color.yellow));
    ((JTextComponent)getViewport().getView()).setSelectionColor(Color.yellow);

		oaccessor=null;
    tcols=0;
    trows=0;
    if (oaccessor == null) {
      // The output thread receives this widget and is kept for getOutThread.
      oaccessor = new CmdOutThread(this);
    } 
    trows=rows;
    tcols=columns;
	}
	
	/**
	 * Construct a scrollable TextArea initialized to a text String.
	 */
	public SwingTextArea(String text, int rows, int columns) {
		initialized=true;
		setViewportView((JComponent)getImp(text,rows,columns));
		((JTextComponent)getViewport().getView()).setHighlighter(new ColorHighlighter(Color.yellow));
		oaccessor=null;
    tcols=0;
    trows=0;
    if (oaccessor == null) {
      oaccessor = new CmdOutThread(this);
    } 
    trows=rows;
    tcols=columns;
	}
	
	/**
	 * Construct a scrollable TextArea of view kind, initialized to a text String.
	 * the view can be "pane" for SwingTextPaneImpl or anything else for SwingTextAreaImpl.
	 */
	public SwingTextArea(String view, String text, int rows, int columns) {

		initialized=true;
		SwingTextImpl imp = null;
    // A null or any other view name falls back to the text area variant, and the console property
    // is not consulted; unlike the other constructors, no ColorHighlighter is installed.
    if ((view != null) && view.equals("pane")) {
      imp = new SwingTextPaneImpl(text,rows,columns);
		} else {
			 imp = new SwingTextAreaImpl(text,rows,columns);
		}

		setViewportView((JComponent)imp);
		oaccessor=null;
    tcols=0;
    trows=0;

    if (oaccessor == null) {
      oaccessor = new CmdOutThread(this);
    } 
    trows=rows;
    tcols=columns;
	}
	
	private SwingTextImpl getImp() {
		if (!initialized) throw new IllegalStateException("SwingTextArea: Trying for component before initialized");

		// The cast fails with ClassCastException if any other kind of component is the viewport
		// view.
		SwingTextImpl imp = (SwingTextImpl)getViewport().getView();

		// With no view yet, a new component of the kind named by the console property (default
		// area) is returned without being added to the viewport.
		if (imp == null) {
			String type = System.getProperty("console","area");
	  		if (type.equals("pane")) {
				return new SwingTextPaneImpl();
	  		} else {
				return new SwingTextAreaImpl();
			}
		}
		return imp;
	}

	private SwingTextImpl getImp(int rows, int columns) {
		if (!initialized) throw new IllegalStateException("SwingTextArea: Trying for component before initialized");

		SwingTextImpl imp = (SwingTextImpl)getViewport().getView();

		// An existing view is reused and only resized, so this never replaces the component.
		if (imp != null) {
			imp.setRows(rows);
			imp.setColumns(columns);
			return imp;
		}

		String type = System.getProperty("console","area");
		if (type.equals("pane")) {
			return new SwingTextPaneImpl(rows,columns);
		}

		return new SwingTextAreaImpl(rows,columns);
	}

	private SwingTextImpl getImp(String text, int rows, int columns) {
		if (!initialized) throw new IllegalStateException("SwingTextArea: Trying for component before initialized");

		SwingTextImpl imp = (SwingTextImpl)getViewport().getView();

		// An existing view has its text replaced as well as its rows and columns.
		if (imp != null) {
			imp.setText(text);
			imp.setRows(rows);
			imp.setColumns(columns);
			return imp;
		}

		String type = System.getProperty("console","area");
		if (type.equals("pane")) {
			return new SwingTextPaneImpl(text,rows,columns);
		}

		return new SwingTextAreaImpl(text,rows,columns);
	}

	public void addKeyListener(KeyListener l) {
		if (initialized) getImp().addKeyListener(l);
	}

	public void removeKeyListener(KeyListener l) {
		if (initialized) ((Component)getImp()).removeKeyListener(l);
	}

	public void addDocumentListener(DocumentListener dl) {
		if (initialized) getImp().addDocumentListener(dl);
	}

	public void append(String s) {
		if (initialized) getImp().append(s);
	}
	
	public void appendText(String s) { append(s); }
	
	public void highlight(Vector highlights) {
		getImp().highlight(highlights);
	}

	public void close() throws IOException {
	}

	public int getCaretPosition() {
		if (initialized) return getImp().getCaretPosition();
		return 0;
	}

	/**
	 * One column is taken as the width of the letter m in the view's font; before initialization
	 * the scroll pane's own metrics are used.
	 */
	protected int getColumnWidth() {
		FontMetrics metrics = null;
		if (initialized) {
		metrics = getImp().getFontMetrics(getFont());
		} else {
			metrics = getFontMetrics(getFont());
		}
		return metrics.charWidth('m');
	}
	
	public int getColumns() {
		if (initialized) return getImp().getColumns();
		return 0;
	}
	
	public Keymap getKeymap() {
		if (!initialized) return null;
		return ((JTextComponent)getViewport().getView()).getKeymap();
	}

	/**
	 * Passes the change of the scrollbar value since the last event
	 * on to the text component.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {

		if (!initialized) return;

		// Passes the difference, not the absolute value: with curValue 0 and an event value of 30
		// the view gets 30, and a following value of 25 gives -5.
		getImp().valueChanged(e.getValue()-curValue);
		curValue = e.getValue();
	}

	public Dimension getMinimumSize() {
		if (minSet) return super.getMinimumSize();
		return getPreferredSize();
	}

	public void setMinimumSize(Dimension d) {
		minSet = true;
		super.setMinimumSize(d);
	}

	public void setSize(Dimension d) {
		// Every size change is echoed to the configured system output before the scroll pane
		// applies it.
		Configuration.getSysOut().println("SETSIZE SwingTextArea "+d);
		super.setSize(d);
	}

	public Thread getOutThread() { return oaccessor; }
	
	public OutputStream getOutputStream() { return os; }
	
	protected int getRowHeight() {
		FontMetrics metrics = null;
		if (initialized) {
			metrics = getImp().getFontMetrics(getFont());
	  	} else {
			metrics = getFontMetrics(getFont());
	  	}
		// Row height is the full line height, including ascent, descent and leading, of the view's
		// font.
		return metrics.getHeight();
	}
	
	public int getRows() {
		if (!initialized) return 0;
		return getImp().getRows();
	}

	public String getSelectedText() {
		if (!initialized) return "";
		return getImp().getSelectedText();
	}
	
	public Dimension getSize() {
		if (!initialized) return super.getSize();
		// Once initialized, the size reported is that of the wrapped text component, not of the
		// scroll pane; setSize(int, int) likewise resizes that component.
		return getImp().getSize();
	}
	
	public String getText() {
		if (!initialized) return "";
		return getImp().getText();
	}
	
	public void quiesce(boolean status) {
	}
	
	public void select(int from, int to) {
		if (!initialized) return;
		getImp().select(from,to);
	}
	
	public void requestFocus() {
		if (!initialized) {
			super.requestFocus();
			return;
		}
		
		getImp().requestFocus();
	}
	
	public void selectAll() {
		if (!initialized) return;
		getImp().selectAll();
	}
	
	public void setBackground(Color c) {
		if (!initialized) {
			super.setBackground(c);
			return;
		}
		
		getImp().setBackground(c);
	}
	
	public void setCaretPosition(int pos) {
		if (!initialized) return;
		((JTextComponent)getImp()).setCaretPosition(pos);
	}
	
	public void setEditable(boolean edit) {
		if (!initialized) return;
		getImp().setEditable(edit);
	}
	
	public void setOutputStream(OutputStream os) { this.os = os; }
	
	public void setSize(int width, int height) {
		if (!initialized) {
			super.setSize(width,height);
			return;
		}
		
		getImp().setSize(width,height);
	}
	
	public void setText(String s) {
		if (!initialized) return;
		getImp().setText(s);
	}
	
	public Font getFont() {
		// Before initialization or with no view, the scroll pane's own font is returned.
		if (!initialized || getViewport().getView() == null) return super.getFont();
		return getViewport().getView().getFont();
	}

	public void setFont(Font f) {
		if (!initialized) {
			super.setFont(f);
			return;
		}
		
		getImp().setFont(f);
	}
	
	public void setScroll(int offset) {
		// An offset of -1 stands for no position and leaves the scroll where it is.
		if (offset == -1) return;

		try {
			JTextComponent imp = (JTextComponent)getImp();
			// modelToView gives the rectangle of the character at offset; a null result is
			// skipped, and an offset outside the document throws BadLocationException, which is
			// swallowed so the view just does not move.
			Rectangle r = imp.modelToView(offset);
			if (r != null) {
				imp.scrollRectToVisible(r);
			}
			return;
		} catch (BadLocationException e) {}
	}

	private void readObject(ObjectInputStream ois) 
	  throws IOException, ClassNotFoundException { 
		// Default fields are restored first, then the transient output thread is recreated for
		// this instance.
		ois.defaultReadObject();
		oaccessor = new CmdOutThread(this);
	}
	
	/**
	 * TESTING ONLY: A class to debug the JScrollPane and the viewport, and its size adjustments.
	 */
	class DebugViewport extends JViewport {
		
		public DebugViewport() { Configuration.getSysOut().println("DebugViewport"); }
	
		/**
		 * Each size change and each preferred-size query is printed, so layout passes can be
		 * followed.
		 */
		public void setSize(Dimension d) {
			Configuration.getSysOut().println("SETSIZE DebugViewport "+d);
			super.setSize(d);
		}
		
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			Configuration.getSysOut().println("SETSIZE debug get preferred "+d);
			return d;
		}
	}
}
