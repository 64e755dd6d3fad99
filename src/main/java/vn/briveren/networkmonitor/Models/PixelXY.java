/*
 * Mutable holder of four ints and a color string with getters and setters; the ints start at 0 and
 * the string at null.
 */
package vn.briveren.networkmonitor.Models;

public class PixelXY {
    /**
     * X and Y are separate fields from PIXELX and PIXELY; each of the four ints has its own
     * accessors, and setting one never changes another.
     */
    private int X;
    private int Y;
    private int PIXELX;
    private int PIXELY;
    private String COLOR;

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }

    public int getPIXELX() {
        return PIXELX;
    }

    public void setPIXELX(int PIXELX) {
        this.PIXELX = PIXELX;
    }

    public int getPIXELY() {
        return PIXELY;
    }

    public void setPIXELY(int PIXELY) {
        this.PIXELY = PIXELY;
    }

    public String getCOLOR() {
        return COLOR;
    }

    public void setCOLOR(String COLOR) {
        this.COLOR = COLOR;
    }
}
