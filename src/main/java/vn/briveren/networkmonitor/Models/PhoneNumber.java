/*
 * Mutable holder of four string values, each reached through its own getter and setter; all start
 * null and are stored exactly as passed, with no trimming, parsing or checks, so callers own any
 * validation.
 */
package vn.briveren.networkmonitor.Models;

public class PhoneNumber {
    private String Name;
    private String Text;
    private String IdNhaMang;
    private String NhaMang;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getIdNhaMang() {
        return IdNhaMang;
    }

    public void setIdNhaMang(String idNhaMang) {
        IdNhaMang = idNhaMang;
    }

    public String getNhaMang() {
        return NhaMang;
    }

    public void setNhaMang(String nhaMang) {
        NhaMang = nhaMang;
    }
}
