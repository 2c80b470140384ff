package utils

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.content.pm.PackageManager
import model.SdkInstance

/** JobScheduler helpers for the SDK's scheduled jobs. */
object JobUtils {

    fun cancelJob(context: Context, sdkInstance: SdkInstance, jobId: Int) {
        sdkInstance.logger.log { "Core_JobUtils cancelJob() : $jobId" }
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(jobId)
    }

    /** A job outlives a reboot when the app may receive the boot broadcast. */
    fun configureJobInfo(context: Context, builder: JobInfo.Builder) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED) {
            builder.setPersisted(true)
        }
    }
}
