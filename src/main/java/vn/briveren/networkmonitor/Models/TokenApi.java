/*
 * Holds UserName, Password, Token and Expires as strings and Usertype as an int, each read and
 * written directly with no checks.
 */
package vn.briveren.networkmonitor.Models;

public class TokenApi {
    private String UserName;
    private String Password;
    private String Token;
    private int Usertype;
    private String Expires;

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

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getUsertype() {
        return Usertype;
    }

    public void setUsertype(int usertype) {
        Usertype = usertype;
    }

    /**
     * Expires is kept as the raw string handed to the setter; nothing here parses it or compares
     * it with the current time.
     */
    public String getExpires() {
        return Expires;
    }

    public void setExpires(String expires) {
        Expires = expires;
    }
}
