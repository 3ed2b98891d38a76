/*
 * Stand-in for steevcoco.util.FIFO, outside code that can't be had: a first in,
 * first out queue with only the members that HalfPipe calls.
 */
package steevcoco.util;

import java.util.ArrayDeque;

public class FIFO {

	private final ArrayDeque<Object> queue = new ArrayDeque<Object>();

	public synchronized void push(Object o) {
		queue.addLast(o);
	}

	public synchronized Object pop() {
		return queue.pollFirst();
	}

	public synchronized int getSize() {
		return queue.size();
	}
}
