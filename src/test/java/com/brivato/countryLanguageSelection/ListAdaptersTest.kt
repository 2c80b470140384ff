/*
 * Puts the country and language adapters into a RecyclerView sized 1080 by 1920 and reads the
 * bound view holders back. The checks cover titles, selection flags, backgrounds and layout
 * direction. The same four CountryEntry objects, each a flag drawable with two string resources,
 * feed the adapter under test, and the selection flags are checked on those objects. After each
 * click or language change the list is laid out again before its rows are read.
 */
package com.brivato.countryLanguageSelection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.shopapp.R
import model.CountryEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val flag = R.drawable.selected_background
    /**
     * JUnit builds a new test instance per test, so these entries and their selection flags start
     * fresh in each test.
     */
    private val entries = listOf(
        CountryEntry(flag, android.R.string.yes, android.R.string.no),
        CountryEntry(flag, R.string.territories_title, android.R.string.cancel),
        CountryEntry(flag, android.R.string.ok, android.R.string.copy),
        CountryEntry(flag, android.R.string.paste, android.R.string.cut)
    )

    /**
     * A measure and layout pass is needed before findViewHolderForAdapterPosition can return
     * holders.
     */
    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        relayout(list)
        return list
    }

    private fun relayout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /**
     * The cast fails the test if the position has no bound holder.
     */
    private fun RecyclerView.countryRow(i: Int) = findViewHolderForAdapterPosition(i) as CountryListAdapter.CountryViewHolder

    private fun RecyclerView.languageRow(i: Int) = findViewHolderForAdapterPosition(i) as LanguageListAdapter.LanguageViewHolder

    @Test
    fun tappingOneSideSelectsOnlyThatSideOfThatEntryAndHighlightsIt() {
        // Entry 0 starts with its Arabic side selected, which shows as a background on its Arabic
        // container.
        entries[0].isArSelected = true
        val told = mutableListOf<CountryEntry?>()
        val adapter = CountryListAdapter(context, entries, object : CountryListAdapter.CountrySelectionListener {
            override fun onCountrySelected(entry: CountryEntry?) { told.add(entry) }
        })
        val list = show(adapter)
        // The Arabic title comes from the entry's third argument: entry 2 pairs ok with copy, and
        // copy is shown.
        assertEquals(context.getString(android.R.string.copy), list.countryRow(2).arabicTitle.text.toString())
        assertNotNull(list.countryRow(0).arContainer.background)

        // Tapping the English side of entry 2 clears every other flag on both sides, including
        // entry 0's Arabic one. It sets only entry 2's English flag and passes that same object to
        // the listener.
        list.countryRow(2).enContainer.performClick()
        relayout(list)
        assertEquals(listOf(false, false, true, false), entries.map { it.isEnSelected })
        assertEquals(listOf(false, false, false, false), entries.map { it.isArSelected })
        assertSame(entries[2], told.last())
        assertNotNull(list.countryRow(2).enContainer.background)
        assertNull(list.countryRow(2).arContainer.background)
        assertNull(list.countryRow(0).arContainer.background)

        // Tapping the Arabic side of entry 1 moves the single selection again, clearing entry 2's
        // English flag and its background.
        list.countryRow(1).arContainer.performClick()
        relayout(list)
        assertEquals(listOf(false, false, false, false), entries.map { it.isEnSelected })
        assertEquals(listOf(false, true, false, false), entries.map { it.isArSelected })
        assertSame(entries[1], told.last())
        assertNotNull(list.countryRow(1).arContainer.background)
        assertNull(list.countryRow(2).enContainer.background)
    }

    @Test
    fun languageDecidesTitlesAndDirectionAndTapPassesTheEntry() {
        val tapped = mutableListOf<CountryEntry>()
        // With language ar, names come from the third argument and rows lay out right to left.
        // Entry 1, whose second argument is territories_title, shows territories_title_ar instead.
        val adapter = LanguageListAdapter(context, entries, "ar", object : LanguageListAdapter.LanguageSelectionListener {
            override fun onItemSelected(countryEntry: CountryEntry) { tapped.add(countryEntry) }
        })
        val list = show(adapter)
        fun name(i: Int) = list.languageRow(i).name.text.toString()
        assertEquals(context.getString(android.R.string.no), name(0))
        assertEquals(context.getString(R.string.territories_title_ar), name(1))
        assertEquals(View.LAYOUT_DIRECTION_RTL, list.languageRow(0).layout.layoutDirection)

        // Switching to en takes names from the second argument, maps entry 1 to
        // territories_title_en and sets left-to-right layout.
        adapter.setLanguage("en")
        relayout(list)
        assertEquals(context.getString(android.R.string.yes), name(0))
        assertEquals(context.getString(R.string.territories_title_en), name(1))
        assertEquals(View.LAYOUT_DIRECTION_LTR, list.languageRow(0).layout.layoutDirection)

        // Tapping a row passes the entry at that position, here the fourth.
        list.languageRow(3).layout.performClick()
        assertEquals(listOf(entries[3]), tapped)
    }
}
