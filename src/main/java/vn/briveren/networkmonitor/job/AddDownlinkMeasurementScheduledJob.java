/*
 * Scheduled job that only logs when it starts and stops, and does no other work.
 */
package vn.briveren.networkmonitor.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class AddDownlinkMeasurementScheduledJob extends JobService {
    private static final String TAG = "DownlinkMeasurementJob";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob:");

        // Returning false reports the job as already finished, so no jobFinished call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob:");

        return false;
    }
}
