/*
 * Prints each character typed into the console with its byte value and, when known, the name of
 * the matching KeyEvent VK_ constant. A static block fills keys by reflection from every public
 * int VK field of KeyEvent. main creates a listener that stays registered on the console until
 * CTRL-C is typed.
 */
package org.velreto.cmds;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

import org.velreto.CommandLine;
import org.velreto.widgets.ConsoleInterface;

public class kb
	implements KeyListener
{
	final static byte CTRL_C = (byte)'\003';

	static kb instance = null;

	static Component console;

	static Hashtable<Integer, String> keys = new Hashtable<Integer, String>();

	static
	{
		try
		{
			Class<?> c = Class.forName("java.awt.event.KeyEvent");
			Field[] fields = c.getDeclaredFields();

			for (int i = 0; i < fields.length; i++)
				if (fields[i].getType().equals(int.class) && Modifier.toString(fields[i].getModifiers()).indexOf("public") > -1 && fields[i].getName().startsWith("VK"))
					keys.put(new Integer(fields[i].getInt(null)), fields[i].getName());
		}
		catch (Throwable e) {}
	}

	public static void main(String[] args)
	{
		System.out.println("kb: Enter CTRL-C to terminate");
		instance = new kb();
	}

	public kb()
	{
		console = (Component)CommandLine.getConsole();
		console.addKeyListener(this);
	}


	//
	//  KeyListener
	//

	@Override
	public void keyPressed(KeyEvent kevt)
	{
	}

	@Override
	public void keyReleased(KeyEvent kevt)
	{
	}

	@Override
	public void keyTyped(KeyEvent kevt)
	{
		char key = kevt.getKeyChar();

		// Only the low 8 bits are compared. CTRL-C, char 3, ends the session by removing the
		// listener, and the key is still printed below.
		if ((byte)key == CTRL_C)
		{
			console.removeKeyListener(this);
			instance = null;
		}

		// the table is keyed by VK_ codes, not by the typed char
		int code = KeyEvent.getExtendedKeyCodeForChar(key);
		// When the char has no key code, the char value itself is looked up.
		String name = keys.get(new Integer(code == KeyEvent.VK_UNDEFINED ? key : code));

		if (name != null)
				System.out.println(key + " , " + (byte)key + " " + name);

		else
			System.out.println(key + " , " + (byte)key);

		((ConsoleInterface) console).eraseInput();
	}
}
