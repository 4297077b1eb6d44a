/*
 * Draws a line chart of the most recent values. addPoint appends a value and drops the oldest once
 * there are more than MAX_POINTS (120), and clear empties the buffer. Each change calls
 * invalidate, so onDraw redraws the line with the unit label at the top left.
 */
package ru.fenrivik.hartmobile.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * График тренда: последние точки одной переменной линией, по оси Y от минимума до максимума.
 */
class TrendView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val points = ArrayDeque<Float>()
    private var unitLabel = ""

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(25, 118, 210); style = Paint.Style.STROKE; strokeWidth = 4f
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 32f }

    companion object {
        private const val MAX_POINTS = 120
    }

    fun setUnitLabel(unit: String) {
        unitLabel = unit
        invalidate()
    }

    fun addPoint(value: Float) {
        points.addLast(value)
        if (points.size > MAX_POINTS) points.removeFirst()
        invalidate()
    }

    fun clear() {
        points.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawText(unitLabel, 8f, textPaint.textSize, textPaint)
        if (points.size < 2) return
        val min = points.min()
        // A flat series has zero span, so 1 is used instead and every point sits on the bottom
        // edge. For example, min 2, max 6 and value 4 on a 400 px view gives y = 400 - 2/4*400 =
        // 200.
        val span = (points.max() - min).takeIf { it > 0f } ?: 1f
        // The x step is sized for a full buffer, so a partly filled chart covers only its left
        // part. With width 1190, for example, stepX is 1190/119 = 10.
        val stepX = width.toFloat() / (MAX_POINTS - 1)
        val path = Path()
        points.forEachIndexed { i, v ->
            val x = i * stepX
            val y = height - (v - min) / span * height
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, linePaint)
    }
}
