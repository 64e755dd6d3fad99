/*
 * Single-letter codes that mark whether a location came from the network or from GPS.
 */
package vn.briveren.networkmonitor.object;

public class LocationSource {
    public static final String NETWORK = "N";
    public static final String GPS = "G";
}
