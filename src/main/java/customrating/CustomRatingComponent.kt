package customrating

import model.InAppComponent
import style.CustomRatingStyle

/** A rating widget: its style and the icon of each step, the first icon for the first step. */
class CustomRatingComponent(style: CustomRatingStyle, val ratingIcons: List<RatingIcon>) : InAppComponent(style)

/** The colours of one rating step when it is selected and when it is not. */
data class RatingIcon(val selectedColor: Int, val unselectedColor: Int)
