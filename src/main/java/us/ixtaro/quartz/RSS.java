package us.ixtaro.quartz;

/**
 * The RSS feeds the console offers: the addresses in the system property
 * rss.feeds (command.properties may set it), separated by commas.
 */
public class RSS {

	public static String[] getFeeds() {
		String feeds = System.getProperty("rss.feeds", "").trim();
		if (feeds.isEmpty())
			return new String[0];
		return feeds.split("\\s*,\\s*");
	}
}
