/*
 * Pairs a picked file with its source and decodes it only on request; each getter rereads the
 * file, since nothing is cached.
 */
package com.zalrivel.imagepicker.imagepicker.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import java.io.File
import java.io.Serializable

data class PickedImage(
    val source: PickedSource,
    val file: File,
) : Serializable {

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    fun getBitmap(): Bitmap? {
        return BitmapFactory.decodeFile(file.path)
    }

    fun getBitmapDrawable(): Drawable? {
        // Like getBitmap, this yields null when the path cannot be decoded.
        return BitmapDrawable.createFromPath(file.path)
    }
}
