/*
 * Builds a custom rating bar from a widget with five stars and one icon pair, then checks its star
 * count, icons and layout sizes. The build helper passes a 1200 by 2000 view, a scale of 1.5 and
 * the chosen template type, so the expected pixel values follow from the style's numbers.
 */
package inapp.view

import android.graphics.Color
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import model.InstanceMeta
import config.InstanceConfig
import core.ViewDimension
import customrating.CustomRatingComponent
import customrating.RatingIcon
import enums.Orientation
import model.NativeCampaignPayload
import model.SdkInstance
import model.ViewCreationMeta
import model.Widget
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import style.CustomRatingStyle
import style.Margin
import config.SdkConfigBuilder

@RunWith(RobolectricTestRunner::class)
class RatingWidgetCreatorTest {
    private val sdkInstance = SdkInstance(InstanceMeta("app"), SdkConfigBuilder("app"), InstanceConfig(true, true, 0))
    private val widget = Widget(
        1,
        CustomRatingComponent(
            CustomRatingStyle(33.0, 50.0, Margin(10.0, 0.0, 0.0, 0.0), 5, null),
            listOf(RatingIcon(Color.YELLOW, Color.GRAY))
        )
    )

    private fun build(templateType: String) = RatingWidgetCreator(
        RuntimeEnvironment.getApplication(),
        sdkInstance,
        ViewCreationMeta(ViewDimension(1200, 2000), 60, 90),
        NativeCampaignPayload("c1", "name", templateType, 0, null),
        1.5f
    ).createCustomRatingBar(widget, Orientation.VERTICAL, ViewDimension(80, 80))!!

    @Test
    fun buildsTheRatingBarFromTheWidget() {
        val bar = build("POP_UP")
        val params = bar.layoutParams as LinearLayout.LayoutParams
        assertEquals(5, bar.numStars)
        assertEquals(1, bar.ratingIcons.size)
        // The width of 600 and the left margin of 120 equal 50 and 10 percent of the 1200 width,
        // matching the style's 50.0 width and 10.0 left margin.
        assertEquals(600, params.width)
        // 33 x 1.5 = 49.5, truncated.
        assertEquals(49, params.height)
        assertEquals(120, params.leftMargin)
    }

    @Test
    fun nonIntrusiveTemplateReadFromJsonLosesTheExcludedWidth() {
        // Here the template type comes from parsed JSON rather than a literal, and NON_INTRUSIVE
        // narrows the width from 600 to 520.
        val templateType = JSONObject("""{"template_type":"NON_INTRUSIVE"}""").getString("template_type")
        assertEquals(520, (build(templateType).layoutParams as LinearLayout.LayoutParams).width)
    }
}
