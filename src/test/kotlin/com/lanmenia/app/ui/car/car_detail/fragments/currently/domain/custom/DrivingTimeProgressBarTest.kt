/*
 * Checks that DrivingTimeProgressBar draws two lines whose end points and colours follow its
 * progress, and that setProgress clamps the fraction to 0..1. drawnLines renders the bar into a
 * Canvas that only records each drawLine's stopX and paint colour, so every assertion compares
 * that list in drawing order.
 */
package com.lanmenia.app.ui.car.car_detail.fragments.currently.domain.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import gr.onlinegps.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrivingTimeProgressBarTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** The lines the bar draws: where each ends, in which colour. */
    private fun DrivingTimeProgressBar.drawnLines(): List<Pair<Float, Int>> {
        val lines = mutableListOf<Pair<Float, Int>>()
        draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                lines.add(stopX to paint.color)
            }
        })
        return lines
    }

    @Test
    fun progressIsClampedAndDrawnInTheGivenColours() {
        val bar = DrivingTimeProgressBar(context)
        // A width of 200 keeps the expected stop points simple: progress 0.25 ends the first line
        // at 50, and the second line ends at the full width in every case here.
        bar.layout(0, 0, 200, 10)
        val idle = context.getColor(R.color.status_idle)
        val hint = context.getColor(R.color.hint_color)
        val primary = context.getColor(R.color.colorPrimary)
        val accent = context.getColor(R.color.colorAccent)

        // Before any setProgress call, the bar draws zero progress in status_idle over hint_color.
        assertEquals(listOf(0f to idle, 200f to hint), bar.drawnLines())

        bar.setProgress(0.25f, R.color.colorPrimary, R.color.colorAccent)
        assertEquals(listOf(50f to primary, 200f to accent), bar.drawnLines())

        bar.setProgress(1.5f, R.color.colorPrimary, R.color.colorAccent)
        assertEquals(1f, bar.currentProgress)
        assertEquals(listOf(200f to primary, 200f to accent), bar.drawnLines())

        bar.setProgress(-0.2f, R.color.hint_color, R.color.status_idle)
        assertEquals(0f, bar.currentProgress)
        assertEquals(listOf(0f to hint, 200f to idle), bar.drawnLines())
    }
}
