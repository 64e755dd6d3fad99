/*
 * Job service whose start and stop callbacks both return false right away, so each run ends at
 * once and a stop asks for no rescheduling.
 */
package vn.briveren.networkmonitor.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.telephony.TelephonyManager;

public class ServingCellCaptureJobService extends JobService {
    private TelephonyManager telManager;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
