package com.zalrivel.imagepicker.imagepicker.model

/** Which gallery the picker opens: NATIVE is the system's own (ACTION_GET_CONTENT). */
enum class GalleryPicker {
    /**
     * The only value, and the Builder's default.
     */
    NATIVE
}
