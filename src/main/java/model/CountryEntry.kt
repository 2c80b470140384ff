package model

/**
 * One country row of the country and language lists: its flag, its English and Arabic title string ids,
 * and which side of it (English or Arabic) is selected.
 */
class CountryEntry(
    private val flag: Int,
    private val englishTitle: Int,
    private val arabicTitle: Int,
    var isEnSelected: Boolean = false,
    var isArSelected: Boolean = false
) {
    fun flagRes(): Int = flag

    fun englishTitleRes(): Int = englishTitle

    fun arabicTitleRes(): Int = arabicTitle
}
