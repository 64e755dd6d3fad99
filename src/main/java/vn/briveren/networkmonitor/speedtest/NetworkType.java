/*
 * Reports connectivity state from the platform ConnectivityManager and finds a local IPv4 address
 * by walking the device's network interfaces. Each method is a standalone static query with no
 * shared state, and the connectivity checks read the currently active network on every call.
 */
package vn.briveren.networkmonitor.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkType
{
	/**
	 * Maps the active network to 1 for Wi-Fi and 0 for mobile data, and to -1 when there is no
	 * active network or it uses any other transport.
	 */
	public static int getNetworkType(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
		{
			return -1;
		}
		int netType = networkInfo.getType();
		if (netType == ConnectivityManager.TYPE_WIFI)
		{
			return 1;
		}
		else if (netType == ConnectivityManager.TYPE_MOBILE)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	// Returns the first non-loopback IPv4 address when the flag is set, otherwise an empty string
	public static String getIPAddress(boolean useIPv4)
	{
		try
		{
			// Any exception while listing interfaces or addresses is caught below and ends in the
			// same empty string as finding nothing.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces)
			{
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs)
				{
					if (!addr.isLoopbackAddress())
					{
						String sAddr = addr.getHostAddress().toUpperCase();
						if (useIPv4 && addr instanceof Inet4Address)
						{
							return sAddr;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return "";
	}

	/**
	 * True only when an active network exists and reports connected, so a network that is still
	 * connecting gives false.
	 */
	public static boolean internetIsAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
		{
			return true;
		}
		return false;
	}
}
