/*
 * Composites a bitmap onto an opaque white background of the same size.
 */
package com.ixbebex.crm.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/**
 * Share thumbnails: the share targets show transparent pixels as black, so the icon is laid on a
 * white ground first.
 */
object ShareIconUtil {

    @JvmStatic
    fun changeColor(bitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        // The source is drawn unscaled at the origin with no paint, so its transparent and
        // semi-transparent pixels blend with the white. The source bitmap is left unchanged.
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return result
    }
}
