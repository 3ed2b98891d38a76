/*
 * Looks up a location id, either by resolving the first argument through Location or by reading a
 * stored "woeid" preference, then prints that location's weather from a YQL query. getWeather
 * builds the query, sends it to the endpoint stored under YQL's preferences (or baseURL) and
 * returns the nested channel object, which main prints as a summary line followed by a table of
 * forecast days side by side. The style method is the display half: it picks one of the styles
 * built in the static block for each printed line written into a styled document.
 */
package org.velreto.cmds;

import java.awt.Color;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.widgets.impl.StyledInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.ixtaro.net.RestClient;

public class Weather implements
        StyledInterface
{

    private static final String baseURL = "http://query.yahooapis.com/v1/public/yql";
    /**
     * The node is keyed by Location's class name, not this class's, so the "woeid" read in main
     * comes from that node.
     */
    private static final Preferences prefs = Preferences.userRoot()
            .node(Location.class.getName());

    private static final StyleContext sc = new StyleContext();
    private static final Color deepPurple = new Color(0x9900cc);
    private static final Color forecastColor = new Color(0xffccff);
    private static final Style spacingLabel = sc.addStyle("spacingLabel", null);
    private static final Style dayLabel = sc.addStyle("dayLabel", null);
    private static final Style headerLabel = sc.addStyle("headerLabel", null);
    private static final Style forecastLabel = sc
            .addStyle("forecastLabel", null);

    /**
     * Builds the shared styles once at class load; the header and day styles share the
     * purple-on-yellow colours, and only the header is also set to 14 point.
     */
    static
    {

        spacingLabel.addAttribute(StyleConstants.FontFamily, "Monospaced");

        headerLabel.addAttribute(StyleConstants.Foreground, deepPurple);
        headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
        StyleConstants.setBold(headerLabel, true);
        StyleConstants.setFontSize(headerLabel, 14);

        dayLabel.addAttribute(StyleConstants.Foreground, deepPurple);
        dayLabel.addAttribute(StyleConstants.Background, Color.yellow);
        StyleConstants.setBold(dayLabel, true);

        forecastLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        forecastLabel.addAttribute(StyleConstants.Background, forecastColor);
    }

    /**
     * @param args
     */
    public static void main(String[] args)
    {
        // Zero means no location: it stays zero if the lookup throws or the preference is missing
        // (default "0"), and main then returns without printing.
        long woeid = 0L;
        if (args.length > 0)
        {
            try
            {
                woeid = Location.getWoeid(args[0]);
            }
            catch(JSONException jsonex)
            {
                jsonex.printStackTrace();
            }
        }
        else
        {
            woeid = Long.valueOf(prefs.get("woeid", "0"));
        }

        if (woeid == 0)
        {
            return;
        }

        try
        {

            JSONObject channel = getWeather(woeid);
            if (channel != null)
            {
                // start with the channel description
                StringBuilder sb = new StringBuilder(
                        channel.getString("description"));

                // add sunrise/sunset
                JSONObject astronomy = channel.getJSONObject("astronomy");
                sb.append("\tSunrise: ")
                        .append(astronomy.get("sunrise"))
                        .append(" Sunset: ")
                        .append(astronomy.get("sunset"));

                // info from atmosphere section
                sb.append(new StringBuilder(" Humidity: ")
                        .append(channel.getJSONObject("atmosphere")
                                .get("humidity")).toString());

                System.out.println(sb.toString());
                System.out.println("");

                JSONObject item = channel.getJSONObject("item");

                // now the forecast array
                JSONArray forecast = item.getJSONArray("forecast");
                // limit the number of forecast days shown
                int foreDays = Integer.valueOf(System.getProperty(
                        "weather.forecast.days", "5"));
                ArrayList[] days = new ArrayList[Math.min(foreDays,
                        forecast.length())];
                // Every cell is padded with these 30 spaces and then cut to its first 20
                // characters, so each column is exactly 20 wide: "High: 72" becomes those 8
                // characters plus 12 spaces, and a condition text longer than 20 is truncated.
                String pad = "                              ";
                sb.setLength(0);

                // Each day becomes a list of four cells in a fixed order: day and date, high, low,
                // condition text.
                for (int i = 0; i < days.length; i++)
                {
                    ArrayList<String> weather = new ArrayList<String>();

                    JSONObject day = forecast.getJSONObject(i);
                    // list day, date
                    sb.append(day.get("day")).append(" - ")
                            .append(day.get("date")).append(pad);
                    weather.add(sb.substring(0, 20));
                    sb.setLength(0);
                    // list high, low
                    sb.append("High: ").append(day.get("high")).append(pad);
                    weather.add(sb.substring(0, 20));
                    sb.setLength(0);
                    sb.append("Low: ").append(day.get("low")).append(pad);
                    weather.add(sb.substring(0, 20));
                    sb.setLength(0);
                    sb.append(day.get("text")).append(pad);
                    weather.add(sb.substring(0, 20));
                    // assign
                    days[i] = weather;
                    sb.setLength(0);
                }

                // print aggregate
                int lines = days[0].size();
                // Prints the table transposed: row i takes cell i from every day, so days appear
                // as columns.
                for (int i = 0; i < lines; i++)
                {
                    for (int j = 0; j < days.length; j++)
                    {
                        System.out.print((String) days[j].get(i));
                    }
                    System.out.println("");
                }

                // A new char array is all '\0', so replacing those gives a rule of 20 underscores
                // per column, 100 for five days; style recognises this line by its underscores.
                String trailer = new String(new char[20 * days.length])
                        .replace("\0", "_");
                System.out.println(trailer);
            }
        }
        catch(JSONException jsonex)
        {
        }
    }

    /**
     * Quotes the woeid inside the YQL statement and URL-encodes it as UTF-8; the endpoint comes
     * from YQL's "url" preference with baseURL as the default, and json format is always
     * requested. Any failure, including a missing query, results or channel key, returns null,
     * which main treats as nothing to print.
     */
    private static JSONObject getWeather(long woeid)
    {
        try
        {
            StringBuilder stmt = new StringBuilder();
            stmt.append("select atmosphere, item, description, astronomy from weather.forecast where woeid =");
            stmt.append("\"").append(woeid).append("\"");
            String query = URLEncoder.encode(stmt.toString(), "UTF-8");
            stmt.setLength(0);
            String url = stmt.append(Preferences.userRoot().node(YQL.class.getName()).get("url", baseURL))
                    .append("?q=").append(query).append("&format=json").toString();
            JSONObject weather = RestClient.jsonConnect(url);

            // drill down to the channel object
            JSONObject queryObj = weather.getJSONObject("query");
            JSONObject resultsObj = queryObj.getJSONObject("results");
            JSONObject channelObj = resultsObj.getJSONObject("channel");
            return channelObj;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    @Override
    public String getStyleName()
    {
        return null;
    }

    /**
     * Order matters: the header line is checked first and gets only the header style, then every
     * other non-empty line is given the monospace base (replace is false, so later styles merge
     * with it rather than replacing it), then the " - " of the day and date row or the underscores
     * of the trailer pick the day style, and anything else gets the forecast colours. Null or
     * empty text is left unstyled, and every path returns true.
     */
    @Override
    public boolean style(String text, DefaultStyledDocument doc, int start)
    {
        if (text == null || text.equals(""))
        {
            return true;
        }

        if (text.startsWith("Yahoo!"))
        {
            doc.setCharacterAttributes(start, text.length(), headerLabel, false);
            return true;
        }

        // default everything to monospace
        doc.setCharacterAttributes(start, text.length(), spacingLabel, false);

        if (text.indexOf(" - ") > -1)
        {
            doc.setCharacterAttributes(start, text.length(), dayLabel, false);
            return true;
        }

        if (text.indexOf("_") > -1)
        {
            doc.setCharacterAttributes(start, text.length(), dayLabel, false);
            return true;
        }

        // last one is default
        doc.setCharacterAttributes(start, text.length(), forecastLabel, false);
        return true;
    }

}
