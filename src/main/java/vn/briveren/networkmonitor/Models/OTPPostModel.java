package vn.briveren.networkmonitor.Models;

/**
 * Body of the one-time-code login (TryLoginWithOTP): the user, the typed code and the sign-in
 * session's cookie, lt and execution values.
 */
public class OTPPostModel {
    private String username;
    private String otp;
    private String cookie;
    private String lt;
    private String execution;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public void setExecution(String execution) {
        this.execution = execution;
    }
}
