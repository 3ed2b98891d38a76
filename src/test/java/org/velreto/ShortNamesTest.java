/*
 * Runs commands by their bare names through Lines.run and checks the text they print. whereis
 * either finds a command class on the class path or reports it missing, showc prints a class's
 * members, and show reports the class path, the system properties and the names bound in an RMI
 * registry. The style test skips Lines.run and calls a showc instance directly on a Swing
 * document, to check the colour its style method gives a method name.
 */
package org.velreto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.velreto.cmds.showc;

/** Commands typed by their short names, found on the class path. */
@Timeout(120)
class ShortNamesTest {

	@Test
	void whereis() throws Exception {
		// whereis must place wc as a class file under the cmds package and give a not-found line
		// for an unknown name; endsWith lets any other output come before these last lines.
		assertTrue(Lines.run("whereis wc").endsWith("whereis: wc found at org/velreto/cmds/wc.class\n"));
		assertTrue(Lines.run("whereis nosuchcmd").endsWith("whereis: nosuchcmd not found\n"));
	}

	@Test
	void showc() throws Exception {
		// The String run with -s is checked for getClass, a method String inherits from Object
		// rather than declares itself.
		assertTrue(Lines.run("showc org.velreto.cmds.wc").contains("\n   public static void   main(java.lang.String[]);\n"));
		String string = Lines.run("showc -s java.lang.String");
		assertTrue(string.contains("public final class java.lang.String extends java.lang.Object"));
		assertTrue(string.contains("\n   public int   length();\n"));
		assertTrue(string.contains("   getClass();\n"));
		assertTrue(Lines.run("showc java.lang.Object").contains("public class java.lang.Object {\n"));
	}

	@Test
	void showcStyle() throws Exception {
		// a method the class declares takes the method colour
		showc styler = new showc();
		DefaultStyledDocument doc = new DefaultStyledDocument();
		for (String line : new String[] { "public class org.velreto.cmds.wc extends java.lang.Object {\n",
				" // Methods\n", "   public static void   main(java.lang.String[]);\n" }) {
			// Each line is inserted at the document's current end and then styled at that same
			// offset, so style gets the line together with where it starts in the document.
			int at = doc.getLength();
			doc.insertString(at, line, null);
			styler.style(line, doc, at);
		}
		// The colour is read at the first character of the method name in the declared-method
		// line; Color(int) takes a packed RGB value.
		int main = doc.getText(0, doc.getLength()).indexOf("main(");
		assertEquals(new Color(8913032), StyleConstants.getForeground(doc.getCharacterElement(main).getAttributes()));
	}

	@Test
	void show() throws Exception {
		// The classpath listing must put the absolute path of target/classes on its own line,
		// indented by five spaces.
		assertTrue(Lines.run("show classpath").contains("\n     " + Paths.get("target", "classes").toAbsolutePath() + "\n"));
		assertTrue(Lines.run("show properties").contains("\njava.specification.version=17\n"));
		int port;
		// Opening and closing a ServerSocket on port 0 gives a port that was just free, and the
		// registry then takes that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Registry registry = LocateRegistry.createRegistry(port);
		try {
			// An empty Remote is exported on an anonymous port and bound under a fixed name, so
			// the registry listing for this host and port must end a line with the port followed
			// by /halfpipe.
			registry.bind("halfpipe", UnicastRemoteObject.exportObject(new Remote() { }, 0));
			String out = Lines.run("show registries 127.0.0.1:" + port + " classpath");
			assertTrue(out.contains(":" + port + "/halfpipe\n"), out);
		} finally {
			// Forcing the unexport closes the registry even while calls are under way, which frees
			// its port.
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
