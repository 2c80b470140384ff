package rnhost

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsHelper
import app.inapp.InAppHelper
import app.inapp.InAppTestKit
import app.listeners.SelfHandledListener
import backend.BackendServer
import com.brivato.countryLanguageSelection.CountryListAdapter
import com.brivato.countryLanguageSelection.LanguageListAdapter
import com.example.shopapp.R
import com.freshchat.consumer.sdk.adapter.QuickReplyDropDownAdapter
import com.freshchat.consumer.sdk.beans.QuickReplyOptions.DropdownType
import com.freshchat.consumer.sdk.beans.QuickReplyOptions.QuickReplyMessageType
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment
import com.freshchat.consumer.sdk.ui.QuickReplyBottomSheet
import com.freshchat.consumer.sdk.ui.StickyHeaderAdapter
import com.freshchat.consumer.sdk.ui.StickyHeaderDecoration
import com.freshchat.consumer.sdk.ui.StickyHeaderDecorationTest
import com.moengage.inapp.internal.InAppActivityHolder
import events.Properties
import model.CountryEntry
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.waitFor
import java.io.File
import com.freshchat.consumer.sdk.R as ChatR

/**
 * One short example of the parts that the app's start does not reach, playing their caller under Robolectric on the
 * app as it starts: the engagement SDK's in-app API, fed by the campaigns and payloads of the file named by -Dinapp
 * (put into the backend stand-in before the app opens); the country and language lists; and a chat screen of the
 * example's own with the quick-reply sheet and the sticky header. It prints what each part shows or hands back.
 * Run: mvn -B test -Dtest=PartsExample -Dinapp=examples/inapp.json
 */
@RunWith(RobolectricTestRunner::class)
class PartsExample {
    /**
     * The Robolectric application shared by every step; its string resources supply the SDK app id
     * and the backend URL.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        // Reads the -Dinapp file, or examples/inapp.json if the property is unset; the JSON needs
        // a "campaigns" array and a "payloads" object, otherwise getJSONArray or getJSONObject
        // throws JSONException.
        inApp(JSONObject(File(System.getProperty("inapp", "examples/inapp.json")).readText()))
        lists()
        chat()
    }

    private fun inApp(input: JSONObject) {
        val appId = app.getString(R.string.sdk_app_id)
        val backend = BackendServer.start(app.getString(R.string.sdk_base_url))
        fun put(path: String, body: JSONObject) = OkHttpClient().newCall(Request.Builder().url("${backend}inapp/$appId/$path")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute().close()
        // Campaigns go up in one call, wrapped as {"campaigns": [...]}, while each payload is
        // posted to a path named by its key, so a key "c1" would be posted to payloads/c1.
        put("campaigns", JSONObject().put("campaigns", input.getJSONArray("campaigns")))
        val payloads = input.getJSONObject("payloads")
        payloads.keys().forEach { put("payloads/$it", payloads.getJSONObject(it)) }
        // Declared before startApp, so any check of the web view feature made while the app starts
        // already sees it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true) // the device has a web view
        AppStart.startApp()
        val helper = InAppHelper.getInstance()
        // The result is printed as campaign id and payload; a null result prints as "null null".
        selfHandled("self-handled fetch") { helper.getSelfHandledInApp(app, appId, it) }
        helper.setContexts(setOf("home"), appId)
        // The activity the in-app module holds as current; the !! fails the test at once if
        // starting the app left none.
        val activity = InAppActivityHolder.getCurrentActivity()!!
        helper.showInApp(activity, appId)
        // waitFor idles the main looper until a WebView turns up among the children of a ViewGroup
        // placed directly under the content view; it gives up with an AssertionError after 300
        // tries.
        val page = waitFor {
            activity.requireViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<ViewGroup>()
                .flatMap { it.children }.filterIsInstance<WebView>().firstOrNull()
        }
        // Robolectric's WebView renders nothing, so the HTML the in-app handed to
        // loadDataWithBaseURL is printed in its place.
        println("${activity.javaClass.simpleName} shows: ${shadowOf(page).lastLoadDataWithBaseURL.data}")
        // The listener is registered inside the block so that it is in place before add_to_cart is
        // tracked.
        selfHandled("met trigger add_to_cart delivered") {
            helper.setSelfHandledListener(appId, it)
            AnalyticsHelper.trackEvent(app, "add_to_cart", Properties())
        }
    }

    /**
     * InAppTestKit runs start with a listener of its own; only the first element of the pair it
     * returns is printed.
     */
    private fun selfHandled(what: String, start: (SelfHandledListener) -> Unit) =
        InAppTestKit.selfHandled(start).first.let { println("$what: ${it?.campaign?.id} ${it?.payload}") }

    private fun lists() {
        // A caller's country names are string resources of its own; the example borrows the framework's for its second row.
        val flag = R.drawable.selected_background
        val entries = listOf(CountryEntry(flag, R.string.territories_title, R.string.territories_title_ar),
            CountryEntry(flag, android.R.string.ok, android.R.string.cancel))
        val countries = show(CountryListAdapter(app, entries, object : CountryListAdapter.CountrySelectionListener {
            // The !! fails the test if the adapter reports a null selection.
            override fun onCountrySelected(entry: CountryEntry?) = println("country selected: ${app.getString(entry!!.englishTitleRes())}")
        }))
        // A side counts as selected when its container has a background; nothing else of the
        // selection is read.
        fun mark(side: View) = if (side.background != null) " [selected]" else ""
        // Reads the row views left by the last layout, so the list must be laid out again after
        // any change before this is called.
        fun countryRows() = countries.children.map { countries.getChildViewHolder(it) as CountryListAdapter.CountryViewHolder }
            .map { "${it.englishTitle.text}${mark(it.enContainer)} | ${it.arabicTitle.text}${mark(it.arContainer)}" }.toList()
        println("country rows: ${countryRows()}")
        (countries.getChildViewHolder(countries.getChildAt(1)) as CountryListAdapter.CountryViewHolder).arContainer.performClick()
        // Lays the list out again so the rows rebound after the tap are the ones read next.
        layout(countries)
        println("country rows after tapping the Arabic side of row 2: ${countryRows()}")

        // Starts in "ar"; a row prints " (RTL)" when its layout's direction is right-to-left.
        val languageAdapter = LanguageListAdapter(app, entries, "ar", object : LanguageListAdapter.LanguageSelectionListener {
            override fun onItemSelected(countryEntry: CountryEntry) = println("language row tapped: ${app.getString(countryEntry.englishTitleRes())}")
        })
        val languages = show(languageAdapter)
        fun languageRows() = languages.children.map { languages.getChildViewHolder(it) as LanguageListAdapter.LanguageViewHolder }
            .map { "${it.name.text}${if (it.layout.layoutDirection == View.LAYOUT_DIRECTION_RTL) " (RTL)" else ""}" }.toList()
        println("language rows in ar: ${languageRows()}")
        // The layout call after setLanguage makes the rows bind again before they are read.
        languageAdapter.setLanguage("en")
        layout(languages)
        println("language rows in en: ${languageRows()}")
        // Taps the first row, which prints through onItemSelected.
        languages.getChildAt(0).performClick()
    }

    /**
     * Builds a detached RecyclerView with a vertical LinearLayoutManager and lays it out once so
     * its rows exist; context defaults to the application, while chat passes its activity.
     */
    private fun show(adapter: RecyclerView.Adapter<*>, context: Context = app) =
        RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }.also { layout(it) }

    /** Lays [list] out as a 1080 x 600 screen area and returns its rows. */
    private fun layout(list: RecyclerView): Sequence<View> {
        // EXACTLY specs fix the size at 1080 x 600 px; a LinearLayoutManager creates only the rows
        // that fit, so with 100 px rows at most six are children at a time.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        // children is a lazy sequence over the current child views, so a caller reads it before
        // the next layout changes them.
        return list.children
    }

    /** The example's chat screen: it hosts the quick-reply sheet and prints what the sheet hands back. */
    class ChatScreen : FragmentActivity(), QuickReplyDropDownAdapter.OnItemSelectedListener,
        QuickReplyDropDownAdapter.OnMultipleItemSelectedListener, QuickReplyDropDownAdapter.OnMultipleButtonsSelectedListener {
        /**
         * A single pick is handed on as a list of one, so both selection paths print the same way.
         */
        override fun onItemSelected(fragment: MessageFragment, messageId: Long) = onMultipleItemsSelected(listOf(fragment), messageId)

        /**
         * The cast holds because chat gives the sheet only QuickReplyButtonFragment options.
         */
        override fun onMultipleItemsSelected(fragments: List<MessageFragment>, messageId: Long) =
            println("chat received: ${fragments.map { (it as QuickReplyButtonFragment).label }}")

        /**
         * Multi-select buttons are not used by the example, so this callback does nothing.
         */
        override fun onMultipleButtonsSelected(buttons: List<MultiSelectCheckedButtonFragment>, messageId: Long) = Unit
    }

    private fun chat() {
        // setup() takes the activity through create, start and resume, so the sheet can be shown
        // on its fragment manager.
        val screen = Robolectric.buildActivity(ChatScreen::class.java).setup().get()
        val fruits = "Apple Apricot Banana Cherry Date Fig Grape Kiwi Lemon Mango Papaya Pear".split(" ")
        // Twelve fruit options as a multi-select dropdown, under message id 1.
        val sheet = QuickReplyBottomSheet.newInstance(fruits.map { QuickReplyButtonFragment(it) }, DropdownType.MULTI_SELECT, 1L, QuickReplyMessageType.DROPDOWN)
        sheet.show(screen.supportFragmentManager, "quick_reply")
        // show() commits the fragment through the main looper; idling lets the sheet create its
        // view before requireView is called.
        idle()
        val options = sheet.requireView().requireViewById<RecyclerView>(ChatR.id.freshchat_bottomsheet_recyclerview)
        val search = sheet.requireView().requireViewById<EditText>(ChatR.id.freshchat_bottomsheet_search_edittext)
        search.setText("ap")
        // Idles so the filtered options reach the list before layout reads its rows.
        idle()
        println("sheet options for search 'ap': ${layout(options).map { (it as TextView).text }.toList()}")
        // Clearing the search brings the options back before the picks.
        search.setText("")
        // Picks positions 0 and 2 of the list, Apple and Banana if the full list is shown in the
        // given order; the looper is idled and the list laid out anew before each pick, since a
        // click may rebind rows.
        for (i in listOf(0, 2)) {
            idle()
            layout(options).elementAt(i).performClick()
        }
        // Send hands the chosen options to ChatScreen, which prints their labels.
        sheet.requireView().requireViewById<View>(ChatR.id.freshchat_bottomsheet_send_button).performClick()

        // Capitalised entries are the day headers (see isHeader): Monday at 0, Tuesday at 4 and
        // Wednesday at 9.
        val days = listOf("Monday", "hi", "hello", "how are you?", "Tuesday", "order placed", "paid", "packed", "shipped", "Wednesday", "delivered", "thanks")
        // Passes the activity as context instead of the application.
        val messages = show(Days(days), screen)
        messages.addItemDecoration(StickyHeaderDecoration(messages.adapter as StickyHeaderAdapter))
        // Scrolls 250 px, then 120 px more (370 in all), drawing after each scroll so the
        // decoration paints the sticky header; with 100 px rows the top item is position 2 and
        // then position 3, both under Monday.
        for (dy in listOf(250, 120)) {
            messages.scrollBy(0, dy)
            // OffsetCanvas carries the y at which the header is drawn, which the header background
            // in Days prints.
            messages.draw(StickyHeaderDecorationTest.OffsetCanvas())
        }
    }

    /** Chat messages under day headers; each header drawn over the list prints where it is drawn. */
    private class Days(val items: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {
        /**
         * Every row is a 100 px high TextView, header rows included.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position]
        }

        override fun getItemCount() = items.size

        /**
         * Walks back from itemPosition to the nearest header: item 7 "packed" gives 4 "Tuesday".
         * first() would throw NoSuchElementException if no header came before, but item 0 here is
         * one.
         */
        override fun getHeaderPositionForItem(itemPosition: Int) = (itemPosition downTo 0).first { isHeader(it) }

        override fun getHeaderLayout(headerPosition: Int) = android.R.layout.simple_list_item_1

        override fun bindHeaderData(header: View, headerPosition: Int) {
            (header as TextView).text = items[headerPosition]
            // The sticky header is 60 px high, lower than the 100 px rows.
            header.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60)
            // Replaces the background with a drawable that prints instead of painting, so each
            // header draw reports its label and y.
            header.background = object : ColorDrawable() {
                override fun draw(canvas: Canvas) =
                    println("sticky header over the list: ${items[headerPosition]} at y ${(canvas as StickyHeaderDecorationTest.OffsetCanvas).y.toInt()}")
            }
        }

        /**
         * A row is a header when its text starts with an upper-case letter.
         */
        override fun isHeader(itemPosition: Int) = items[itemPosition].first().isUpperCase()
    }

    /**
     * Runs the work posted to the main looper so far.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
