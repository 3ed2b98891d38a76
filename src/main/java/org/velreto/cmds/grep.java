/*
 * Searches standard input or a named file for the pattern given as the first argument, through a
 * Grepnio, and colors the resulting output in a styled document. style receives output text in
 * pieces. Pieces without a trailing newline wait in linebuf, with start keeping their document
 * offset, until a newline completes the line. That line is then colored by its first two colons.
 */
package org.velreto.cmds;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.widgets.impl.StyledInterface;

/**
 * A java version of /usr/bin/grep
 */
public class grep
	implements StyledInterface
{
	/**
	 * Holds fragments of an unfinished line between calls to style; empty means no line is
	 * pending.
	 */
	private StringBuffer linebuf = new StringBuffer();
	private int start = 0;

	private static final StyleContext sc = new StyleContext();
	private static final Style stream = sc.addStyle("stream", null);
	private static final Style linenum = sc.addStyle("linenum", null);
	private static final Style line = sc.addStyle("line", null);

	static
	{
		stream.addAttribute(StyleConstants.Foreground, Color.orange);
		linenum.addAttribute(StyleConstants.Foreground, Color.blue);
		line.addAttribute(StyleConstants.Foreground, new Color(0, 97, 157));
	}

	public static void main(String[] args)
	{
		byte[] buffer = new byte[2048];
		Grepnio grepper  = new Grepnio();

		if (args.length == 0)
		{
			System.out.println("grep: missing pattern");
			return;
		}

		grepper.compile(args[0]);

		if (args.length == 1)
		{
			try
			{
				BufferedInputStream in = new BufferedInputStream(System.in);
				ByteArrayOutputStream sbuf = new ByteArrayOutputStream();
				int j;

		        // All of standard input is read before decoding, so a multi-byte character split
		        // across two 2048-byte reads is still decoded whole.
		        while ((j = in.read(buffer)) != -1)
					sbuf.write(buffer, 0, j);

	        	Charset charset = Charset.defaultCharset();
	        	// Malformed bytes become the replacement character instead of raising an
	        	// exception.
	        	CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE);
				CharBuffer cb = decoder.decode(ByteBuffer.wrap(sbuf.toByteArray()));

				grepper.grep(new File("System.in"), cb);
				in.close();
                return;
            }
			catch (IOException ioex) { ioex.printStackTrace(); }
		}
		else try
		{
			StringBuffer path = new StringBuffer(args[1]);

			// Arguments after the first path are joined back with single spaces, so a path split
			// by the shell into my and file.txt becomes "my file.txt".
			if (args.length > 2)
				for (int i = 2; i < args.length; i++)
					path.append(new StringBuilder(" ").append(args[i]).toString());

			grepper.grep(new File(path.toString()));
		}
		catch (IOException ioex) { ioex.printStackTrace(); }
	}


	//
	// StyledInterface implementation
	//

	public String getStyleName()
	{
		return null;
	}


	public boolean style(String text, DefaultStyledDocument doc, int start)
	{
		if (!text.endsWith("\n"))
		{
			if (linebuf.length() == 0)
				this.start = start;
			linebuf.append(text);

			return true;
		}

		if (linebuf.length() != 0)
		{
			start = this.start;
			text = linebuf.append(text).toString();
			linebuf.setLength(0);
		}

		// stream name
		int idx = text.indexOf(":");
		int idxptr = idx;
		// For "a.txt:12:foo\n", idx is 5, so chars 0-4 get the stream style. The line-number style
		// then covers ":12" (from 5, length 8-5), and the line style covers "foo\n" from 9 to the
		// end.
		doc.setCharacterAttributes(start, idx, stream, false);
		++idx;
		idx = text.indexOf(":", idx);
		doc.setCharacterAttributes(start+idxptr, idx-idxptr, linenum, false);
		doc.setCharacterAttributes(start+idx+1, (text.length() - (idx + 1)), line, false);

		return true;
	}
}
