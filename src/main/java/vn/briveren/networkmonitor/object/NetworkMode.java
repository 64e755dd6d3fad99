/*
 * Cellular generations whose toString gives the short label, so MODE_4G prints as "4G" rather than
 * its constant name.
 */
package vn.briveren.networkmonitor.object;

public enum NetworkMode {
    MODE_2G("2G"),
    MODE_3G("3G"),
    MODE_4G("4G"),
    MODE_5G("5G");

    private final String text;

    NetworkMode(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
