package app.attribute

import android.content.Context
import core.CoreRepository
import entity.AttributeEntity
import model.Attribute
import model.SdkInstance
import utils.TimeUtils

/** Keeps the user's attributes, unique id and alias in the instance's data store. */
class AttributeHandler(private val sdkInstance: SdkInstance) {

    fun trackAttribute(context: Context, attribute: Attribute) {
        if (attribute.name.isBlank()) return
        CoreRepository.getDataStore(context, sdkInstance).addOrUpdateAttribute(
            AttributeEntity(attribute.name, attribute.value.toString(), TimeUtils.currentMillis(), attribute.value.javaClass.simpleName)
        )
    }

    fun setUniqueId(context: Context, attribute: Attribute) {
        CoreRepository.getDataStore(context, sdkInstance).setUniqueId(attribute.value.toString())
        trackAttribute(context, attribute)
    }

    /** An alias renames a user who has a unique id; without one it is ignored. */
    fun setAlias(context: Context, attribute: Attribute) {
        if (CoreRepository.getDataStore(context, sdkInstance).getUniqueId() == null) return
        setUniqueId(context, attribute)
    }
}
