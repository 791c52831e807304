/*
 * Tells callers whether a bitmap needed rotation and, if so, the angle and resulting bitmap.
 */
package com.zalrivel.imagepicker.imagepicker.utils

import android.graphics.Bitmap

sealed class RotationResult {
    object NotRequired : RotationResult()
    data class Rotate(val angle: Float, val rotatedBitmap: Bitmap) : RotationResult()
}
