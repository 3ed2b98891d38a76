package us.ixtaro.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.json.JSONObject;

public class RestClient {

	/**
	 * GETs the url and returns its body as a JSON object: an empty object when
	 * the service answers with an error or nothing, null when it can't be reached.
	 */
	public static JSONObject jsonConnect(String url) {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return client.execute(new HttpGet(url), response -> {
				String body = response.getEntity() == null ? "" :
					EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
				if (response.getCode() / 100 != 2 || body.isBlank()) {
					return new JSONObject();
				}
				return new JSONObject(body);
			});
		} catch (IOException ex) {
			return null;
		}
	}
}
