package app.deviceattribute

import android.content.Context
import core.CoreRepository
import model.Attribute
import model.DeviceAttribute
import model.SdkInstance

/** Keeps the device's attributes; an unchanged value is stored again only when forced. */
class DeviceAttributeHandler(private val sdkInstance: SdkInstance) {
    fun trackDeviceAttribute(context: Context, attribute: Attribute, forceTrack: Boolean) {
        val dataStore = CoreRepository.getDataStore(context, sdkInstance)
        val deviceAttribute = DeviceAttribute(attribute.name, attribute.value.toString())
        if (!forceTrack && dataStore.getDeviceAttribute(attribute.name) == deviceAttribute) return
        dataStore.addOrUpdateDeviceAttribute(deviceAttribute)
    }
}
