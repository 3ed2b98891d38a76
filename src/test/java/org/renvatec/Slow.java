package org.renvatec;

import java.util.concurrent.CountDownLatch;

/** A command for LocalSendTest that ends when the test lets it. */
public class Slow {
	static CountDownLatch go;

	public static void main(String[] args) throws InterruptedException {
		// Blocks until the test counts down. go must be set before this runs.
		go.await();
		System.out.println("done");
	}
}
