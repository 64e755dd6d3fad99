/*
 * Keeps one process-wide wake lock in a static field that turns the screen on and keeps it bright.
 * acquire replaces any lock already held, and release drops it.
 */
package vn.briveren.networkmonitor.speedtest;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocker
{
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context ctx)
	{
		// Releasing the old lock first keeps at most one held at a time.
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "WakeLock");
		wakeLock.acquire();
	}

	public static void release()
	{
		if (wakeLock != null) wakeLock.release();
		// Clearing the field makes a repeated release a no-op.
		wakeLock = null;
	}
}
