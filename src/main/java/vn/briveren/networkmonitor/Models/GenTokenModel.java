/*
 * Mutable holder of two string fields exposed through getters and setters; the setter parameters
 * use lower camel case while the fields start with a capital letter.
 */
package vn.briveren.networkmonitor.Models;

public class GenTokenModel {
    private String UserName;
    private String Password;

    public String getUserName() {
        return UserName;

    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
