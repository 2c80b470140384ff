package enums

/** The shape a rating bar draws for each rating step. */
enum class RatingType {
    STAR
}
