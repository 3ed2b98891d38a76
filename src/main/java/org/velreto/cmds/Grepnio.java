/*
 * Reads a whole file's bytes, decodes them as ISO-8859-15 and scans the characters line by line,
 * reusing one Matcher across lines; compile has to come before either grep.
 */
package org.velreto.cmds;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The nio search behind grep: each line of a file or buffer that holds the
 * pattern is printed as name:lineno:line
 */
public class Grepnio
{
	private static final Charset charset = Charset.forName("ISO-8859-15");

	private Pattern pattern = null;

	public Grepnio()
	{
	}

	public void compile(String regex)
	{
		pattern = Pattern.compile(regex);
	}

	public void grep(File f)
		throws IOException
	{
		ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		grep(f, charset.decode(bb));
	}

	public void grep(File name, CharBuffer cb)
	{
		Matcher m = pattern.matcher("");
		int lineno = 0;
		int start = cb.position();
		int end = cb.limit();

		while (start < end)
		{
			int eol = start;
			// A line ends at either \n or \r, so files with \n, \r or \r\n endings all split the
			// same way.
			while (eol < end && cb.get(eol) != '\n' && cb.get(eol) != '\r')
				eol++;
			++lineno;

			// subSequence counts from the buffer's position, so absolute offsets are shifted: with
			// position 5 and a line from 5 to 9 it asks for 0 to 4.
			String line = cb.subSequence(start - cb.position(), eol - cb.position()).toString();
			// find looks for the pattern anywhere in the line, not for a match of the whole line.
			if (m.reset(line).find())
				System.out.println(new StringBuilder(name.getPath()).append(":")
					.append(lineno).append(":").append(line).toString());

			// step over \n, \r or \r\n
			if (eol < end && cb.get(eol) == '\r' && eol + 1 < end && cb.get(eol + 1) == '\n')
				eol++;
			start = eol + 1;
		}
	}
}
