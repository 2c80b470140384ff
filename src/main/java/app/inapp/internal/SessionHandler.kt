package app.inapp.internal

import android.content.Context
import model.SdkInstance

/** The in-app session of one instance; the registry creates it, nothing calls it yet. */
class SessionHandler(private val context: Context, private val sdkInstance: SdkInstance)
