package com.valtelor.eraser

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * Builds a script-usable, shared allocation without mipmaps from this bitmap. By default the
 * bitmap is then passed to safeRecycle, so a caller keeping the default must not use the receiver
 * afterwards.
 */
fun Bitmap.toAllocation(rs: RenderScript, toRecycle: Boolean = true):
        Allocation {
    val allocation = Allocation.createFromBitmap(rs,
            this,
            Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT or Allocation.USAGE_SHARED)
    if (toRecycle) this.safeRecycle()
    return allocation
}

fun Bitmap.blur(radius: Float, context: Context, destBitmap: Bitmap? = null): Bitmap {
    // A zero or negative radius skips all RenderScript work and returns the destination or the
    // receiver unchanged.
    if (radius <= 0f) {
        return destBitmap ?: this
    }
    // Instantiate a new Renderscript
    val rs = RenderScript.create(context)
    // Create an Intrinsic Blur Script using the Renderscript
    val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
    // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
    val allIn = Allocation.createFromBitmap(rs, this)
    // The output takes the input's type, so it has the same size and element as this bitmap.
    val allOut = Allocation.createTyped(rs, allIn.type)
    // Set the radius of the blur
    blurScript.setRadius(radius)
    // Perform the Renderscript
    blurScript.setInput(allIn)
    blurScript.forEach(allOut)
    // Copy the final bitmap created by the out Allocation to the destination bitmap
    val result = if (destBitmap != null && destBitmap.width == this.width && destBitmap.height == this.height) {
        destBitmap
    } else {
        // If destBitmap is missing or differs in size, the blurred pixels overwrite the receiver
        // itself.
        this
    }
    allOut.copyTo(result)
    // Release the RenderScript resources
    allIn.destroy()
    allOut.destroy()
    blurScript.destroy()
    rs.destroy()

    return result
}
