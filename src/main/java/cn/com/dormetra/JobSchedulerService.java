package cn.com.dormetra;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

/**
 * Keep-alive job: once started it schedules itself every 15 minutes, and each run starts MxService
 * with the keep-alive action.
 */
@TargetApi(21)
public class JobSchedulerService extends JobService {
    private static final int JOB_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                .setPeriodic(15 * 60 * 1000L).setPersisted(false).build());
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info("keep alive job");
        Intent intent = new Intent(this, MxService.class);
        intent.setAction("cn.com.dormetra.service.keepAliveTimer");
        startService(intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
