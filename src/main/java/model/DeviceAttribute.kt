/*
 * A device attribute's name paired with its value, both as text.
 */
package model

data class DeviceAttribute(val name: String, val value: String)
