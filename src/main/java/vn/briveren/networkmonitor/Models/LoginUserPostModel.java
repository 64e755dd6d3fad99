/*
 * Write-only holder for one password check: it has setters and no getters, so the two fields are
 * read only through the object as a whole.
 */
package vn.briveren.networkmonitor.Models;

/**
 * Body of the password check (CheckLdapLoginNew): {"username":..,"password":..}.
 */
public class LoginUserPostModel {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
