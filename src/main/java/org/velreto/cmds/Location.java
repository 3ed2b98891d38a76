package org.velreto.cmds;

import java.net.URLEncoder;
import java.util.prefs.Preferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtils;

import us.ixtaro.net.RestClient;

/**
 * Looks up a place by text and either prints it or stores it as the current location in user
 * preferences kept under this class's name.
 */
public class Location {

	final private static String baseURL = "http://query.yahooapis.com/v1/public/yql";
	final private static Preferences prefs = Preferences.userRoot().node(Location.class.getName());

	public Location() { }

	public static void main(String[] args) {

		try {

			String zipcode = null;
			boolean set = false;
			int idx = 0;

			// Options are recognized only in this order: -s, then -z with a code, then -c, then
			// the place text, e.g. "-s -z 12345 text".
			if (args.length > 0) {

				// first check set flag
				if (args[idx].equals("-s")) {
					set = true;
					idx++;
				}

				// second get zip code if present
				if (idx < args.length && args[idx].equals("-z")) {
					zipcode = args[idx+1];
					idx=idx+2;
				}

				// third check if clear option was requested
				if (idx < args.length && args[idx].equals("-c")) {
					// clear preferences unless this is being set
					if (!set) {
						// Without -s, -c removes every stored value and exits without printing
						// anything.
						try {
							prefs.clear();
							prefs.flush();
							return;
						} catch (Exception ex) {
							ex.printStackTrace();
							return;
						}
					} else {
						System.out.println("Location preferences were just set. Clear ignored.");
					}
				}

				// fourth - if not at end of string then next entity is text for which to get info
				if (idx < args.length) {

					// look up the place for the given text
					JSONObject placeObj = getPlace(args[idx]);
					if (placeObj == null) {
						// report error if the lookup failed
						System.out.println("Location: missing information for \""+args[idx]+"\"");
						return;
					}

					// centroid
					JSONObject centroidObj = placeObj.getJSONObject("centroid");
					// postal
					JSONObject postalObj = null;
					// postalObj stays null when "postal" is absent or is not an object.
					try  {
						if (placeObj.has("postal")) {
							Object o = placeObj.get("postal");
							if (JSONUtils.isJSONObject(o)) {
								postalObj = (JSONObject) o;
							}
						}
					} catch (JSONException jsonex) {
						System.out.println("ERR: "+placeObj);
						throw jsonex;
					}

					// fifth - if this was not a set call then just report the place and done
					if (!set) {

						String name = placeObj.getString("name");
						System.out.println("Name: "+name);
						System.out.println("timzone: "+placeObj.get("timezone"));
						System.out.println("woeid: "+placeObj.getLong("woeid"));
						System.out.println("lat: "+centroidObj.getDouble("latitude"));
						System.out.println("long: "+centroidObj.getDouble("longitude"));

						// The stored zip is used only when the stored name matches this place.
						// Otherwise a -z code is printed if one was given.
						if (postalObj == null) {
							// fall back to the stored zip code when this is the stored location
							if (Location.prefs.get("name", "N/A").equals(name)) {
								zipcode = Location.prefs.get("zip", null);
							}
							if (zipcode != null) {
								System.out.println("zip: "+zipcode);
								return;
							}
							System.out.println("Location missing zip code. Set with -s -z ##### for current loc or with text for other loc");
							return;
						}
						System.out.println("zip: "+postalObj.get("content"));
						return;
					}

					// otherwise set preferences
					Location.prefs.put("name",placeObj.getString("name"));
					Location.prefs.put("timezone",placeObj.getString("timezone"));
					Location.prefs.put("woeid",Long.valueOf(placeObj.getLong("woeid")).toString());
					Location.prefs.put("lat",JSONObject.doubleToString(centroidObj.getDouble("latitude")));
					Location.prefs.put("long",JSONObject.doubleToString(centroidObj.getDouble("longitude")));

					// handle case where postalObj is missing from JSON response
					if (zipcode == null && postalObj == null) {
						Location.prefs.put("zip","N/A");
						System.out.println("Location missing zip code. Set with -s -z ##### for current loc or with text for other loc");
					} else {

						// there should be either a zip code string from the args or postalObj should be non null
						if (zipcode != null) {
							Location.prefs.put("zip",zipcode);
						} else {
							Location.prefs.put("zip",postalObj.getString("content"));
						}
						Location.prefs.flush();
					}
					prefs.flush();
				}

				// if a set and zip code flag with code present save and flush
				if (set && zipcode != null)	{
					// Without place text, this replaces only the stored zip and leaves the other
					// stored values as they were.
					Location.prefs.put("zip",zipcode);
					Location.prefs.flush();
				}
			}

			// finally print the values in prefs
			// if there are no args at this point and the name is still N/A return now
			// else display - this means that no args still displays but you error if there is no prev location
			if (args.length == 0 && Location.prefs.get("name", "N/A").equals("N/A")) {
				System.out.println("Location: missing arg and no existing location preference");
				return;
			}

			// Also reached with arguments when nothing is stored, in which case each missing value
			// prints as "N/A".
			System.out.println("Name: "+Location.prefs.get("name", "N/A"));
			System.out.println("Time Zone: "+Location.prefs.get("timezone", "N/A"));
			System.out.println("woeid: "+Location.prefs.get("woeid", "N/A"));
			System.out.println("lat: "+Location.prefs.get("lat", "N/A"));
			System.out.println("long: "+Location.prefs.get("long", "N/A"));
			System.out.println("zip: "+Location.prefs.get("zip", "N/A"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("Done.");
	}

	/**
	 * Returns time zone of current location
	 */
	public static String getTimeZone() {
		return Location.prefs.get("timezone",null);
	}

	/**
	 * Returns ZIP code of current location
	 */
	public static String getZipCode() {
		// May return the literal "N/A" stored for a place without a zip. It returns null only when
		// no zip is stored.
		return Location.prefs.get("zip",null);
	}

	public static String getZipCode(String text) {

		JSONObject place = getPlace(text);
		if (place == null) {
			return null;
		}
		try {
			JSONObject postal = place.getJSONObject("postal");
			return postal.getString("content");
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns 0 when the lookup fails, and a place without a woeid throws JSONException.
	 */
	public static long getWoeid(String text) throws JSONException {
		JSONObject place = getPlace(text);
		if (place == null) {
			return 0;
		}
		return place.getLong("woeid");
	}

	// TODO write code to list results from url get if more than one place found
	private static JSONObject getPlace(String text) {

		// Any failure, including a response without query.results.place as an object, yields null.
		final StringBuilder stmt = new StringBuilder();

		try {

			// build query and encode before connecting to url
			stmt.
			append("select name, woeid, timezone.content, centroid, postal from geo.places where text=").
			append("\"").append(text).append("\"");
			// The whole statement is URL-encoded as UTF-8, so spaces become "+" and quotes become
			// "%22".
			String query = URLEncoder.encode(stmt.toString(), "UTF-8");

			stmt.setLength(0);	//  clear stringbuff
			// The base URL can be overridden by the "url" value in the preferences node of YQL.
			String url = stmt.
					append(Preferences.userRoot().node(YQL.class.getName()).get("url", baseURL)).
					append("?q=").append(query).
					// return JSON
					append("&format=json").
					toString();

			// get response as JSON
			final JSONObject where = RestClient.jsonConnect(url);

			final JSONObject queryObj = where.getJSONObject("query");
			final JSONObject resultsObj = queryObj.getJSONObject("results");
			return resultsObj.getJSONObject("place");

		} catch (Exception e) {
		}

		return null;
	}
}
