package model

import style.InAppStyle

/** A widget of a native in-app: its id and the component it shows. */
data class Widget(val id: Int, val component: InAppComponent)

/** A widget's content and the style it is drawn with. */
open class InAppComponent(val style: InAppStyle)
