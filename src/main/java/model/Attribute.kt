package model

/** A user or device attribute: its name and its value. */
class Attribute(val name: String, val value: Any)
