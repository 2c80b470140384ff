package resources

import com.example.shopapp.R

/** The app's drawable ids that the lists read. */
object AppDrawables {
    val selectedBackground = R.drawable.selected_background
}
