package com.moengage.inapp.internal

import app.inapp.internal.InAppInstanceRegistry

/** Turns in-apps of every instance on or off (off after a display failure). */
class InAppSwitch private constructor() {
    fun setInAppsEnabled(enabled: Boolean) {
        InAppInstanceRegistry.getManagers().values.forEach { it.setInAppDisabled(!enabled) }
    }

    companion object {
        private val instance = InAppSwitch()

        @JvmStatic
        fun getInstance(): InAppSwitch = instance
    }
}
