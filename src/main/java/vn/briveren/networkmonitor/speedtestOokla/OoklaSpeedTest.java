/*
 * Searches the speedtest.net server API for servers matching a query and parses the returned JSON
 * array into OoklaServer objects with Gson.
 */
package vn.briveren.networkmonitor.speedtestOokla;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class OoklaSpeedTest
{
	SpeedTestHttpClient client = new SpeedTestHttpClient();

	public List<OoklaServer> GetListServers(String query)
	{
		List<OoklaServer> lstOoklaServer = new ArrayList<>();

		// The query goes into the URL exactly as given. The limit caps results at 100 servers, and
		// only servers marked as working over HTTPS are requested.
		String searchUrl = "https://www.speedtest.net/api/js/servers?engine=js&search=" + query + "&limit=100&https_functional=true";

		String res = client.Get(searchUrl);

		// A null response yields an empty list, never null.
		if (res != null)
		{
			Gson gson = new Gson();
			List<OoklaServer> list = gson.fromJson(res, new TypeToken<List<OoklaServer>>()
			{
			}.getType());

			lstOoklaServer.addAll(list);
		}

		return lstOoklaServer;
	}
}
