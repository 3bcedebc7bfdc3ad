/*
 * Clips the normal image drawing to a rounded rectangle that follows the view's current size.
 */
package com.ixbebex.crm.im.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image with rounded corners (the group portrait of the group detail screen).
 */
class SelectableRoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * 6 dp in pixels: on a screen of density 3 the corner radius is 18 px.
     */
    private val radius = 6 * resources.displayMetrics.density
    private val clip = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        // Rebuilding the bounds and path on every draw lets a resize need no extra handling.
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        // save and restore limit the clip to this image's drawing, so later drawing on the canvas
        // is not clipped.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
