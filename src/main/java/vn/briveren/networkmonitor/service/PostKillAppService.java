/*
 * Runs as a service with no binding that stops itself when the user removes the app's task,
 * through onTaskRemoved; ServiceCallbacks declares a postKillApp hook for whoever implements it.
 */
package vn.briveren.networkmonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PostKillAppService extends Service {

    private ServiceCallbacks serviceCallbacks;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface ServiceCallbacks {
        void postKillApp();
    }
}
