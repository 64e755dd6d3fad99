/*
 * Holds one row of ID, TEN and MATINHTHANH with plain accessors; ID reads 0 and the Strings read
 * null until set, and MATINHTHANH is kept as text, not an int.
 */
package vn.briveren.networkmonitor.Models;

public class DMCoQuan {
    private int ID;
    private String TEN;
    private String MATINHTHANH;

    public String getMATINHTHANH() {
        return MATINHTHANH;
    }
    public void setMATINHTHANH(String MATINHTHANH) {
        this.MATINHTHANH = MATINHTHANH;
    }
    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public String getTEN() {
        return TEN;
    }
    public void setTEN(String TEN) {
        this.TEN = TEN;
    }
}
