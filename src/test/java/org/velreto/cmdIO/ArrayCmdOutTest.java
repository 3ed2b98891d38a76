package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** ArrayCmdOut collects printed lines as a PrintStream prints them. */
class ArrayCmdOutTest {

	@Test
	void nullObjectPrintsNull() throws Exception {
		ArrayCmdOut out = new ArrayCmdOut();
		// The cast picks println(Object), which prints null as the text "null".
		out.println((Object) null);
		assertEquals(List.of("null"), out.getOutput());
	}
}
