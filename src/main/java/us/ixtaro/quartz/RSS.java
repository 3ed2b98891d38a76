package us.ixtaro.quartz;

/**
 * The RSS feeds the console offers: the addresses in the system property
 * rss.feeds (command.properties may set it), separated by commas.
 */
public class RSS {

	static final String DEFAULT_FEEDS = "https://www.nasa.gov/rss/dyn/breaking_news.rss";

	public static String[] getFeeds() {
		String feeds = System.getProperty("rss.feeds", DEFAULT_FEEDS).trim();
		if (feeds.isEmpty())
			return new String[0];
		return feeds.split("\\s*,\\s*");
	}
}
