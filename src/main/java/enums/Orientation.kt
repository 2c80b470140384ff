package enums

/** The direction in which a container lays out its children. */
enum class Orientation {
    VERTICAL,
    HORIZONTAL
}
