package com.zalrivel.imagepicker.imagepicker.model

/** Where a PickedImage came from. */
enum class PickedSource {
    /**
     * CAMERA only for a shot that came back without a Uri; every Uri result is GALLERY.
     */
    GALLERY, CAMERA
}
