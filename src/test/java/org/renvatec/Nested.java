package org.renvatec;

/** A command for LocalSendTest that sends a request of its own. */
public class Nested {

	public static void main(String[] args) throws Exception {
		// "answered" is printed only after this request returns.
		LocalSend.getInstance().getProcess("ping", true, System.out);
		System.out.println("answered");
	}
}
