package com.moengage.trigger.evaluator.internal

import android.app.job.JobParameters
import android.app.job.JobService
import campaign.CampaignModule
import core.SdkInstanceManager
import entities.TriggerPoint
import trigger.evaluator.CampaignHandler

/** Evaluates a has-not-executed campaign when its wait period ends (scheduled by CampaignHandler). */
class CampaignEvaluationJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val sdkInstance = SdkInstanceManager.getDefaultSdkInstance() ?: return false
        val campaignId = params.extras.getString("campaign_id") ?: return false
        val module = CampaignModule.valueOf(params.extras.getString("campaign_module") ?: return false)
        CampaignHandler(applicationContext, sdkInstance, module)
            .evaluateHasNotExecutedCampaign(campaignId, TriggerPoint.SCHEDULED_JOB)
        // The instance's tasks run in order on one thread, so this ends the job after the evaluation.
        sdkInstance.taskHandler.execute { jobFinished(params, false) }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
