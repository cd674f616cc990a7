/*
 * Schedules a one-off job through JobScheduler and, when it runs, only logs a line and reports the
 * work finished.
 */
package com.talretra.electronichouse.common;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class AppJobService extends JobService {
    public static void scheduleJob(Context context) {
        // Job id 1 with a minimum delay of 1000 ms; scheduling again with the same id replaces any
        // pending job.
        JobInfo job = new JobInfo.Builder(1, new ComponentName(context, AppJobService.class))
                .setMinimumLatency(1000)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.e("TAG", "==========任务执行=========");
        // false: no background work remains.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // 如果工作需要取消，返回 true 重试；否则，返回 false
        return true;
    }

}
