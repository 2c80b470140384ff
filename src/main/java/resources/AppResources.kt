package resources

import com.example.shopapp.R

/** The app's string ids that the lists and RNBundleSwap read. */
object AppResources {
    val territoriesKey = R.string.territories_key
    val preferencesName = R.string.preferences_name
    val territoriesTitle = R.string.territories_title
    val territoriesTitleAr = R.string.territories_title_ar
    val territoriesTitleEn = R.string.territories_title_en
}
