/*
 * Sets or clears the preferences under this class's node; Weather reads the "url" key from the
 * same node when building its request. "-u" stores an endpoint URL, "-f" stores an output format
 * that must be "xml" or "json", and "-c" clears the whole node and exits.
 */
package org.velreto.cmds;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class YQL
{

	private static final Preferences prefs = Preferences.userRoot().node(YQL.class.getName());

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			// Options are processed left to right and i++ skips each consumed value; unknown
			// arguments are ignored, and a "-u" or "-f" given as the last argument throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equals("-u"))
				{
					// Each value is flushed right away, so it is in the backing store even if a
					// later argument fails.
					prefs.put("url", args[i + 1]);
					prefs.flush();
					i++;
				}
				else if (args[i].equals("-f"))
				{
					if (!args[i + 1].equals("xml") && !args[i + 1].equals("json"))
					{
						throw new IllegalArgumentException("Invalid YQL output format " + args[i + 1]);
					}
					prefs.put("format", args[i + 1]);
					prefs.flush();
					i++;
				}
				else if(args[i].equals("-c"))
				{
					// clear without confirmation
					try
					{
						prefs.clear();
						prefs.flush();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					System.out.println("YQL: preferences cleared. Exiting.");
					return;
				}
			}

		}
		catch(BackingStoreException bsex)
		{
			bsex.printStackTrace();
		}

	}

}
