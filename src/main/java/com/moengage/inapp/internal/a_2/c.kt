package com.moengage.inapp.internal.a_2

import app.inapp.internal.InAppInstanceRegistry

/** Turns in-apps of every instance on or off (off after a display failure). */
class c private constructor() {
    fun k(enabled: Boolean) {
        InAppInstanceRegistry.getManagers().values.forEach { it.setInAppDisabled(!enabled) }
    }

    companion object {
        private val instance = c()

        @JvmStatic
        fun a(): c = instance
    }
}
