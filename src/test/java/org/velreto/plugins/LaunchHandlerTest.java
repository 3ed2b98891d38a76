/*
 * Runs a shell command that writes a million bytes to each of stdout and stderr, and requires
 * LaunchHandler.attach to return within 30 s.
 */
package org.velreto.plugins;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class LaunchHandlerTest {

	@Test
	void attachReturnsAfterMuchOutput() {
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> LaunchHandler.attach("big",
				new String[] { "sh", "-c", "head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2" }));
	}
}
