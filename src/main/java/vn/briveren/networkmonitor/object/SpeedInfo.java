/*
 * Mutable holder for three public speed figures, each starting at zero.
 */
package vn.briveren.networkmonitor.object;

public class SpeedInfo {
    public double kilobits = 0;
    public double megabits = 0;
    public double downspeed = 0;
}
