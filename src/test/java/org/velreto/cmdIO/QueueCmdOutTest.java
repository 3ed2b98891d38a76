/*
 * Checks that QueueCmdOut keeps each print as a separate queued entry: char arrays print as their
 * characters, println ends its own entry with a newline, and a null object prints as null.
 */
package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** QueueCmdOut queues printed text as a PrintStream prints it. */
class QueueCmdOutTest {

	@Test
	void charArrayAndNullObjectPrintAsText() throws Exception {
		QueueCmdOut out = new QueueCmdOut();
		out.print("ab".toCharArray());
		out.println("cd".toCharArray());
		out.println((Object) null);
		assertEquals(List.of("ab", "cd\n", "null\n"), List.copyOf(out.getOutput()));
	}
}
