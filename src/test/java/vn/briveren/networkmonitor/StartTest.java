/*
 * Checks that launching the app with saved login details opens LoginActivity, running under
 * AppITSMobile, with both fields filled from the SETTINGS_LOGIN preferences.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.briveren.networkmonitor.activity.LoginActivity;
import vn.briveren.networkmonitor.application.AppITSMobile;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithTheLastCredentials() throws Exception {
        // Committed before the launch, so the login screen finds the values when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_LOGIN", Context.MODE_PRIVATE).edit()
                .putString("username", "user1").putString("password", "secret1").commit();

        // Returns the activity the launch ends on.
        Activity activity = AppStart.launch();

        assertEquals(AppITSMobile.class, activity.getApplication().getClass());
        assertEquals(LoginActivity.class, activity.getClass());
        assertEquals("user1", ((EditText) activity.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("secret1", ((EditText) activity.findViewById(R.id.txtPassword)).getText().toString());
    }
}
