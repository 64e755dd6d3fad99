/*
 * Mutable holder of an int and two strings, exposed through getter and setter pairs with no
 * checks; the int starts at 0 and the strings at null.
 */
package vn.briveren.networkmonitor.Models;

public class Route {
    private int ID;
    private String ROUTE_NAME;
    private String ROUTE_PATH;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getROUTE_NAME() {
        return ROUTE_NAME;
    }

    public void setROUTE_NAME(String ROUTE_NAME) {
        this.ROUTE_NAME = ROUTE_NAME;
    }

    public String getROUTE_PATH() {
        return ROUTE_PATH;
    }

    public void setROUTE_PATH(String ROUTE_PATH) {
        this.ROUTE_PATH = ROUTE_PATH;
    }
}
