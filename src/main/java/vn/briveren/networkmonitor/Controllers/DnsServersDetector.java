/*
 * Collects DNS server addresses as text. It first takes those of the active network's
 * LinkProperties; only if that gives none does it fall back to dnsjava's current ResolverConfig.
 * Any exception is printed and whatever was gathered so far is returned, possibly an empty array.
 */
package vn.briveren.networkmonitor.Controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import org.xbill.DNS.ResolverConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's DNS servers: those of the active network, else the resolver configuration that
 * dnsjava reads from the system. Never null.
 */
public class DnsServersDetector {
    /**
     * Used only to reach the connectivity service.
     */
    private final Context context;

    public DnsServersDetector(Context context) {
        this.context = context;
    }

    public String[] getServers() {
        List<String> servers = new ArrayList<>();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
            // With no link properties, nothing is added here and the dnsjava fallback is used.
            if (lp != null) {
                for (InetAddress address : lp.getDnsServers()) servers.add(address.getHostAddress());
            }
            // The fallback runs only when the active network gave no addresses, so the two sources
            // are never mixed.
            if (servers.isEmpty()) {
                for (InetSocketAddress address : ResolverConfig.getCurrentConfig().servers())
                    servers.add(address.getAddress().getHostAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers.toArray(new String[0]);
    }
}
