/*
 * Draws a thin horizontal bar along the top of the view in two parts: a status-colored segment
 * from the left edge to the progress fraction of the width, then a hint-colored segment for the
 * rest. Callers use setProgress to set the fraction and both colors at once, which clamps the
 * fraction and triggers a redraw.
 */
package com.lanmenia.app.ui.car.car_detail.fragments.currently.domain.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lanmenia.app.R

class DrivingTimeProgressBar : View {

    // Constructors

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Property initializers run before this body, so both paints and strokeWidth already exist
     * when they are set up here.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        statusPaint.color = ContextCompat.getColor(this.context, R.color.status_idle)
        statusPaint.style = Paint.Style.FILL
        statusPaint.isAntiAlias = true
        statusPaint.strokeWidth = strokeWidth
        inActivePaint.color = ContextCompat.getColor(this.context, R.color.hint_color)
        inActivePaint.style = Paint.Style.FILL
        inActivePaint.isAntiAlias = true
        inActivePaint.strokeWidth = strokeWidth
    }

    // Values

    private val statusPaint   = Paint()
    private val inActivePaint = Paint()
    /**
     * Line thickness; both lines are drawn at half this value from the top so the stroke stays
     * inside the view.
     */
    private val strokeWidth = context.resources.getDimension(R.dimen.dp2)
    /**
     * Expected range is 0 to 1. Assigning it directly skips the clamp in setProgress and does not
     * redraw.
     */
    var currentProgress = 0F

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For a width of 200 and progress 0.25, the status line runs from 0 to 50 and the inactive
        // line from 50 to 200.
        canvas.drawLine(0F, strokeWidth / 2, width * currentProgress, strokeWidth / 2, statusPaint)
        canvas.drawLine(width * currentProgress, strokeWidth / 2, 1F * width, strokeWidth / 2, inActivePaint)
    }

    /**
     * Both colors are color resource IDs, resolved through ContextCompat. The progress is clamped
     * to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
     */
    fun setProgress(newProgress: Float, statusColor: Int, inActiveColor: Int) {
        var progress = newProgress
        if (progress > 1) progress = 1F
        statusPaint.color = ContextCompat.getColor(context, statusColor)
        inActivePaint.color = ContextCompat.getColor(context, inActiveColor)
        currentProgress = if (progress < 0) 0F else progress
        invalidate()
    }
}
