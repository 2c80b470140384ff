package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.widget.RatingBar
import customrating.RatingIcon
import enums.RatingType
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A rating bar that draws its steps itself: step i uses ratingIcons[i] (the last icon when there
 * are fewer icons than steps), in its selected colour up to the current rating.
 */
class MoECustomRatingBar(context: Context, private val ratingType: RatingType) : RatingBar(context) {

    var ratingIcons: List<RatingIcon> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        if (ratingIcons.isEmpty() || numStars <= 0) return
        val stepWidth = (width - paddingLeft - paddingRight).toFloat() / numStars
        val size = min(stepWidth, (height - paddingTop - paddingBottom).toFloat())
        for (step in 0 until numStars) {
            val icon = ratingIcons[min(step, ratingIcons.size - 1)]
            paint.color = if (step < rating) icon.selectedColor else icon.unselectedColor
            val centerX = paddingLeft + stepWidth * step + stepWidth / 2
            val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
            canvas.drawPath(shapePath(centerX, centerY, size / 2), paint)
        }
    }

    private fun shapePath(centerX: Float, centerY: Float, radius: Float): Path = when (ratingType) {
        RatingType.STAR -> Path().apply {
            // Ten points alternating between the outer and the inner radius, starting at the top.
            for (point in 0 until 10) {
                val pointRadius = if (point % 2 == 0) radius else radius * 0.4f
                val angle = Math.PI / 5 * point - Math.PI / 2
                val x = centerX + (pointRadius * cos(angle)).toFloat()
                val y = centerY + (pointRadius * sin(angle)).toFloat()
                if (point == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        }
    }
}
