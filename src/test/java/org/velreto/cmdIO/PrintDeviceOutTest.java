package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** PrintDeviceOut writes to its device as a PrintStream prints. */
class PrintDeviceOutTest {

	@Test
	void nullObjectPrintsNull() throws Exception {
		ByteArrayOSDevice device = new ByteArrayOSDevice();
		PrintDeviceOut out = new PrintDeviceOut(device);
		out.print((Object) null);
		out.println((Object) null);
		// print adds no line end; println adds "\n" after its "null".
		assertEquals("nullnull\n", device.getText());
	}
}
