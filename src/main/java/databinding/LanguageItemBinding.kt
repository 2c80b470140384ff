/*
 * Binds the language row layout: inflate builds the root LinearLayout through inflateRow, and the
 * flag and name views are looked up once.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.shopapp.R

/** View binding for res/layout/language_item.xml, written by hand (this build has no data-binding compiler). */
class LanguageItemBinding private constructor(val root: LinearLayout) {
    /**
     * The !! throws at construction if the inflated layout lacks this id.
     */
    val ivCountryFlag = root.findViewById<ImageView>(R.id.iv_country_flag)!!
    val tvCountryName = root.findViewById<TextView>(R.id.tv_country_name)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LanguageItemBinding(inflateRow(inflater, R.layout.language_item, parent, attachToParent))
    }
}
