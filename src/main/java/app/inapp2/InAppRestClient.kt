package app.inapp2

import model.SdkInstance

/** The in-app module's reports to the backend. */
class InAppRestClient(private val sdkInstance: SdkInstance)
