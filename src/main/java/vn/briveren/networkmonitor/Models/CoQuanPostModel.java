/*
 * Wraps one ID_CO_QUAN String; the empty constructor leaves it null until setID_CO_QUAN is called,
 * while the other constructor sets it at once.
 */
package vn.briveren.networkmonitor.Models;

public class CoQuanPostModel {
    private String ID_CO_QUAN;

    public CoQuanPostModel() {
    }

    public CoQuanPostModel(String ID_CO_QUAN) {
        this.ID_CO_QUAN = ID_CO_QUAN;
    }

    public String getID_CO_QUAN() {
        return ID_CO_QUAN;
    }

    public void setID_CO_QUAN(String ID_CO_QUAN) {
        this.ID_CO_QUAN = ID_CO_QUAN;
    }
}
