package com.zalrivel.imagepicker.imagepicker

import com.zalrivel.imagepicker.imagepicker.model.PickedResult

/** Receives what ImagePicker.launch picked: Empty when cancelled, Error instead of a throw. */
interface ImagePickerCallback {
    /**
     * Called once per launch, from the picker fragment.
     */
    fun onImagePickerResult(pickedResult: PickedResult)
}
