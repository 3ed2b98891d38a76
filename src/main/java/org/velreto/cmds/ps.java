/*
 * Lists every live thread of the running JVM, using the platform ThreadMXBean, and colors that
 * listing in a styled document. Each thread's entry gives its state, held monitors and
 * synchronizers, blocking lock and up to five stack frames. listAllThreads fetches ThreadInfo for
 * all thread ids, and printInfo writes one block per thread through the print helpers in a fixed
 * order. style locates the labels and markers those helpers write, such as "tid:", "owner id:" and
 * the star separator, and colors the text between them. Changing a printed label therefore means
 * changing style to match.
 */
package org.velreto.cmds;

import java.awt.Color;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.common.Configuration;
import org.velreto.widgets.impl.StyledInterface;

public class ps
	implements StyledInterface
{
	private static final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
	/**
	 * Passed as maxDepth to getThreadInfo, so each stack trace holds at most this many frames.
	 */
	private static final int maxDepth = 5;

	private static final StyleContext sc = new StyleContext();
	private static final Style separator = sc.addStyle("separator", null);
	private static final Style keyword = sc.addStyle("keyword", null);
	private static final Style value = sc.addStyle("value", null);
	private static final Style header = sc.addStyle("hesder", null);
	private static final Style section = sc.addStyle("section", null);

    private static final Color lightGreen = new Color(0xccffcc);

	private StringBuffer linebuf = new StringBuffer();
	private int start = 0;


	static
	{
		separator.addAttribute(StyleConstants.Foreground, Color.orange);
		keyword.addAttribute(StyleConstants.Foreground, Color.blue);
		value.addAttribute(StyleConstants.Foreground, Color.red);
		header.addAttribute(StyleConstants.Foreground, Color.darkGray);
		section.addAttribute(StyleConstants.Foreground, lightGreen);
	}

	public static void main(String[] args)
	{
		// The writer is not auto-flushing, so the explicit flush is what pushes the listing out.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));
		listAllThreads(out);
		out.flush();
	}

	private static void printInfo(PrintWriter out, String indent, ThreadInfo... threadInfo)
	{
		if (threadInfo == null)
			return;

		// print thread info

		for (ThreadInfo thisThread: threadInfo)
		{
			// style relies on this exact layout: tid, name and state separated by tabs and ended
			// by a newline.
			out.println(indent + "tid: " + thisThread.getThreadId() + "\tname: " + thisThread.getThreadName() + "\tstate: " + thisThread.getThreadState());

			// print Monitor Info
			printMonitorInfo(out, thisThread);

			// print thread synch info
			printSynchronizersInfo(out, thisThread);

			// print thread lock info
			printLockInfo(out, thisThread);

			// print stack trace
			printStackTrace(out, thisThread);
			out.println("*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*");
		}
	}

	private static void printMonitorInfo(PrintWriter out, ThreadInfo thisThread)
	{
		out.println("\tLocked Monitor information:");
		MonitorInfo[] monitorInfo = thisThread.getLockedMonitors();

		for (MonitorInfo thisMonitor: monitorInfo)
		{
			out.println(new StringBuilder("\t\tlock info: ").append(thisMonitor).toString());
		}
		out.println("\t__________");
	}

	private static void printSynchronizersInfo(PrintWriter out, ThreadInfo thisThread)
	{
		out.println("\tLock Synchronizers information:");
		LockInfo[] lockInfo = thisThread.getLockedSynchronizers();

		for (LockInfo thisLock: lockInfo)
		{
			out.println(new StringBuilder("\t\tlock info: ").append(thisLock).toString());
		}
		out.println("\t__________");
	}

	private static void printLockInfo(PrintWriter out, ThreadInfo thisThread)
	{
		out.println("\tThread blockers information:");
		out.println(new StringBuilder("\t\tlock name: ").append(thisThread.getLockName()).toString());
		// When the thread is not blocked on an owned lock, the id prints as -1 and the name as
		// null.
		out.println(new StringBuilder("\t\towner id: ").append(thisThread.getLockOwnerId()).append("\towner name: ").append(thisThread.getLockOwnerName()).toString());
		out.println("\t__________");
	}

	private static void printStackTrace(PrintWriter out, ThreadInfo thisThread)
	{
		StackTraceElement[] stack = thisThread.getStackTrace();

		for (StackTraceElement element : stack)
		{
			// The tab-and-space prefix is the marker style uses to find stack frames.
			out.println(new StringBuilder("\t ").append(element).toString());
		}
	}

	public static void listAllThreads()
	{
		PrintWriter out = new PrintWriter(new OutputStreamWriter(Configuration.getSysOut()));
		listAllThreads(out);
		out.flush();
	}

	public static void listAllThreads(PrintWriter out)
	{
		long[] threadIds = threadBean.getAllThreadIds();
		// Monitor and synchronizer details are requested only when the JVM supports them;
		// otherwise the locked monitor and synchronizer arrays come back empty.
		ThreadInfo[] infs = threadBean.getThreadInfo(threadIds, threadBean.isObjectMonitorUsageSupported(), threadBean.isSynchronizerUsageSupported(), maxDepth);
		printInfo(out, "", infs);
	}


	//
	// StyledInterface implementation
	//

	public String getStyleName()
	{
		return null;
	}

	public boolean style(String text, DefaultStyledDocument doc, int start)
	{
		// A piece without a trailing newline is only buffered. Coloring happens once the
		// completing piece arrives, using the offset of the first piece.
		if (!text.endsWith("\n"))
		{
			if (linebuf.length() == 0)
				this.start = start;
			linebuf.append(text);

			return true;
		}

		if (linebuf.length() != 0)
		{
			start = this.start;
			text = linebuf.append(text).toString();
			linebuf.setLength(0);
		}

		// tid
		int idx = text.indexOf("tid:");
		int to_idx;

		while (idx > -1)
		{
			// For "tid: 12\tname: main\tstate: RUNNABLE\n", "tid" at 0-2 is a keyword and ": 12"
			// at 3-6 a value up to the tab at 7. Next, "name:" at 8-12 is a keyword and " main" at
			// 13-17 a value. Last, "state:" at 19-24 is a keyword and " RUNNABLE" a value up to
			// the newline at 34.
			doc.setCharacterAttributes((start+idx), 3, keyword, false);
			to_idx = text.indexOf('\t', idx+3);
			doc.setCharacterAttributes((start+idx+3), (to_idx-(idx+3)), value, false);

			// name
			idx = text.indexOf("name:", to_idx);
			doc.setCharacterAttributes((start+idx), 5, keyword, false);
			to_idx = text.indexOf('\t', idx+5);
			doc.setCharacterAttributes((start+idx+5), (to_idx-(idx+5)), value, false);

			// state
			idx = text.indexOf("state:", to_idx);
			doc.setCharacterAttributes((start+idx), 6, keyword, false);
			to_idx = text.indexOf("\n", idx+7);
			doc.setCharacterAttributes((start+idx+6), (to_idx-(idx+6)), value, false);

			// text may hold several thread blocks, so the search continues after the end of this
			// header line.
			idx = text.indexOf("tid:", to_idx);
		}

		// headers
		header(text, "Locked Monitor information:", doc, start);
		header(text, "Lock Synchronizers information:", doc, start);
		header(text, "Thread blockers information:", doc, start);

		// __________
		idx = text.indexOf("__________");
		while (idx > -1)
		{
			doc.setCharacterAttributes((start+idx), 10, section, false);
			idx = text.indexOf("__________", idx+10);
		}

		// lock name
		idx = text.indexOf("lock name:");
		while (idx > -1)
		{
			doc.setCharacterAttributes((start+idx), 10, keyword, false);
			to_idx = text.indexOf("\n", idx+11);
			doc.setCharacterAttributes((start+idx+10), (to_idx-(idx+10)), value, false);
			idx = text.indexOf("lock name:", to_idx);
		}

		// owner id
		idx = text.indexOf("owner id:");
		while (idx > -1)
		{
			// Here the keyword is "owner id:" (9 chars), and the value runs to the tab before
			// "owner name:".
			doc.setCharacterAttributes((start+idx), 9, keyword, false);
			to_idx = text.indexOf("\t", idx+10);
			doc.setCharacterAttributes((start+idx+9), (to_idx-(idx+9)), value, false);

			// owner name
			idx = text.indexOf("owner name:", to_idx);
			doc.setCharacterAttributes((start+idx), 11, keyword, false);
			to_idx = text.indexOf("\n", idx+12);
			// Unlike the other values, the owner name value starts after the colon and the
			// following space.
			doc.setCharacterAttributes((start+idx+12), (to_idx-(idx+12)), value, false);

			idx = text.indexOf("owner id:", to_idx);
		}

		// separator
		idx = text.indexOf("*-*-*-*-*-*-*-*-*-*");
		while (idx > -1)
		{
			to_idx = text.indexOf('\n', idx);
			// The whole separator line, up to its newline, is colored, matched by its first 19
			// characters.
			doc.setCharacterAttributes((start+idx), (to_idx-idx), separator, false);
			idx = text.indexOf("*-*-*-*-*-*-*-*-*-*", to_idx);
		}

		// stack trace
		idx = text.indexOf("\t ");
		while (idx > -1)
		{
			// A frame is colored from its prefix through the first ')' after it, e.g. all of "\t
			// a.B.c(B.java:10)".
			to_idx = text.indexOf(")", idx) + 1;
			doc.setCharacterAttributes((start+idx), (to_idx-idx), value, false);
			idx = text.indexOf("\t ", to_idx);
		}

		return true;
	}

	private void header(String text, String s, DefaultStyledDocument doc, int start)
	{
		int idx = text.indexOf(s);

		while (idx > -1)
		{
			doc.setCharacterAttributes((start+idx), s.length(), header, false);
			// Restarting one past the match finds every occurrence of the header label, one per
			// thread.
			idx = text.indexOf(s, idx+1);
		}
	}
}
