package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.shopapp.R

/** View binding for res/layout/country_item.xml, written by hand (this build has no data-binding compiler). */
class CountryItemBinding private constructor(val root: LinearLayout) {
    val clEnCountryContainer = root.findViewById<ConstraintLayout>(R.id.cl_en_country_container)!!
    val clArCountryContainer = root.findViewById<ConstraintLayout>(R.id.cl_ar_country_container)!!
    val ivCountryFlagEn = root.findViewById<ImageView>(R.id.iv_country_flag_en)!!
    val ivCountryFlagAr = root.findViewById<ImageView>(R.id.iv_country_flag_ar)!!
    val tvEnglishTitle = root.findViewById<TextView>(R.id.tv_english_title)!!
    val tvArabicTitle = root.findViewById<TextView>(R.id.tv_arabic_title)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CountryItemBinding(inflateRow(inflater, R.layout.country_item, parent, attachToParent))
    }
}

/** Inflates a row layout whose root is a LinearLayout, adding it to the parent when asked. */
internal fun inflateRow(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): LinearLayout {
    val root = inflater.inflate(layout, parent, false) as LinearLayout
    if (attachToParent) parent?.addView(root)
    return root
}
