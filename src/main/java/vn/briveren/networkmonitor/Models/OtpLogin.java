/*
 * Holds a single string, null until set, with a getter and setter.
 */
package vn.briveren.networkmonitor.Models;

public class OtpLogin {
    private String Token;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
