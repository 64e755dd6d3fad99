/*
 * Plain data holder whose public field names match the JSON keys Gson fills when server search
 * results are parsed.
 */
package vn.briveren.networkmonitor.speedtestOokla;

public class OoklaServer
{
	public String url;
	public String lat;
	public String lon;
	public int distance;
	public String name;
	public String country;
	public String cc;
	public String sponsor;
	public String host;
	public String id;
	public int preferred;
	public int https_functional;
}
