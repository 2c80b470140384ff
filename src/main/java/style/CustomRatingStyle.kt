package style

/** A rating widget's style: the number of steps and an optional border. */
class CustomRatingStyle(
    height: Double,
    width: Double,
    margin: Margin,
    val numberOfStars: Int,
    val border: Border?
) : InAppStyle(height, width, margin)
