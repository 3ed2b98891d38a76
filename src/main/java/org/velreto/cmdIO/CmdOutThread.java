/*
 * Moves text into a TextInterface, either by draining a FIFO in its own thread or through
 * appendText. appendText makes every text change on the Swing event thread and moves old lines to
 * a log file once the text passes 500 lines. Calls made off the event thread are posted again with
 * invokeLater, and the calling thread is recorded so getWriter can report who wrote the text. The
 * quiesced flag is static, so setting it pauses the drain in every instance.
 */
package org.velreto.cmdIO;

import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringTokenizer;

import org.velreto.widgets.TextInterface;

import steevcoco.util.FIFO;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class CmdOutThread extends Thread implements Serializable
{
	/**
	 * Static counter, so each new thread gets the next number in its name, starting at 1.
	 */
	private static int count;
	private static boolean quiesced = false;
	FIFO data = new FIFO();
	TextInterface out;
	boolean active = true;
	FileWriter fow = null;
	// the thread whose text the event thread is appending
	private static Thread writer = null;
	
	public CmdOutThread(TextInterface out) {
		this.out = out;
		setName("[CmdOutThread - "+ ++count+" ]");
	}
	public synchronized void appendText(String s) {
		if(!javax.swing.SwingUtilities.isEventDispatchThread()) {
			// the text is changed on the event thread only: a Runner's append beside a selection deadlocks Swing
			Thread t = Thread.currentThread();
			javax.swing.SwingUtilities.invokeLater(() -> {
				writer = t;
				appendText(s);
				writer = null;
			});
			return;
		}
		StringTokenizer currtext = new StringTokenizer(out.getText(), "\n");
		int lines = currtext.countTokens();
		// Example: with 501 lines, the first token plus 250 more (251 lines) go to txt.log in the
		// log folder, and the remaining 250 become the new text. StringTokenizer skips empty
		// lines, so blank lines are dropped from both parts.
		if(lines > 500) {
			StringBuilder logtext = new StringBuilder(currtext.nextToken());
			logtext.append("\n");
			for(int i=0; i<250; i++) {
				logtext.append(currtext.nextToken()).append("\n");
			}
			try {
				Path logDir = Application.getApplication().getFolder(DataTypes.LOG);
				if(fow == null) {
					// Opened once in append mode and kept for later trims.
					fow = new FileWriter(Paths.get(logDir.toString(), "txt.log").toFile(), true);
				}
				fow.write(logtext.toString(), 0, logtext.length());
				fow.flush();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			StringBuffer sb = new StringBuffer(currtext.nextToken());
			sb.append("\n");
			while(currtext.hasMoreTokens()) {
				sb.append(currtext.nextToken()).append("\n");
			}
			out.setText(sb.toString());
		}
		out.appendText(s);
	}
	/** The thread that wrote the text being appended: on the event thread, the one that handed it over. */
	public static Thread getWriter() {
		return (writer != null) ? writer : Thread.currentThread();
	}
	public synchronized void quiesce(boolean state) {
		quiesced = state;
	}
	public synchronized void block() {
		try {
			wait();
		} catch(InterruptedException ie) {
		}
	}
	public void run() {
		while(active) {
			while(!quiesced && (data.getSize() > 0)) {
				out.appendText((String)data.pop());
			}
			// Waits on this thread object's monitor until notified; an interrupt is swallowed and
			// the loop checks active again.
			block();
		}
	}	
	/**
	 * No state of this thread is written or read by serialization.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {}
}
