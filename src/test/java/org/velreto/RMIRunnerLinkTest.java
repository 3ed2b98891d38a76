package org.velreto;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.velreto.psuedoGestalt.Runner;

/**
 * RMIRunnerLink, which sends a command's output to its client through the
 * RMI registry.
 */
@Timeout(60)
class RMIRunnerLinkTest {

	@Test
	void noRegistryNoClient() throws Exception {
		// The socket is closed before use, so nothing listens on that port. Both ports point at
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("rmisport", "" + s.getLocalPort());
			System.setProperty("rmicport", "" + s.getLocalPort());
		}
		RMIRunnerLink link = new RMIRunnerLink(new Runner[0], "console", 7);
		// With no registry, fire must not throw.
		assertDoesNotThrow(() -> link.fire("hello"));
	}
}
