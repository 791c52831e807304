/*
 * A Builder collects the options and the callback, and launch hands it to a PickerFragment. The
 * fragment builds one intent per enabled source and starts it directly, or starts several through
 * a chooser. On the result it copies gallery content or takes the camera file, optionally
 * re-encodes rotated pictures, and reports Empty, Single, Multiple or Error.
 */
package com.zalrivel.imagepicker.imagepicker

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zalrivel.imagepicker.imagepicker.exception.FeatureNotSupportedException
import com.zalrivel.imagepicker.imagepicker.model.GalleryPicker
import com.zalrivel.imagepicker.imagepicker.model.PickedImage
import com.zalrivel.imagepicker.imagepicker.model.PickedResult
import com.zalrivel.imagepicker.imagepicker.model.PickedSource
import com.zalrivel.imagepicker.imagepicker.utils.RotationResult
import java.io.File

/**
 * Picks images from the gallery and/or the camera. launch() adds a headless fragment that starts
 * the picking and hands the result to the callback, so the activity forwards nothing. Picked
 * content is copied to the cache dir so every PickedImage has a file; the camera writes there
 * through a FileProvider of the given authority.
 */
class ImagePicker private constructor(private val builder: Builder) {

    /**
     * Defaults are gallery on, camera off, no rotation, single selection and the native gallery.
     * The authority must name a FileProvider whose paths cover the cache dir, or getUriForFile
     * throws inside start.
     */
    class Builder(internal val authority: String, internal val callback: ImagePickerCallback) {
        internal var gallery = true
        internal var camera = false
        internal var autoRotate = false
        internal var multiple = false
        internal var galleryPicker = GalleryPicker.NATIVE

        fun useGallery(use: Boolean) = apply { gallery = use }
        fun useCamera(use: Boolean) = apply { camera = use }
        fun autoRotate(rotate: Boolean) = apply { autoRotate = rotate }
        fun multipleSelection(multiple: Boolean) = apply { this.multiple = multiple }
        fun galleryPicker(picker: GalleryPicker) = apply { galleryPicker = picker }
        fun build() = ImagePicker(this)
    }

    fun launch(activity: FragmentActivity) {
        val fragment = PickerFragment()
        fragment.builder = builder
        // commitNow attaches the fragment synchronously, so start() can call requireContext right
        // away; with a plain commit the fragment would not yet be attached and requireContext
        // would throw.
        activity.supportFragmentManager.beginTransaction().add(fragment, "image_picker").commitNow()
        fragment.start()
    }

    class PickerFragment : Fragment() {
        internal lateinit var builder: Builder
        /**
         * Set in start only when the camera intent is added; pick falls back on it when the result
         * carries no Uri.
         */
        private var cameraFile: File? = null

        internal fun start() {
            val intents = mutableListOf<Intent>()
            if (builder.gallery) {
                intents.add(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.multiple))
            }
            // The camera is offered only where the device has one.
            if (builder.camera && requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                val file = File(requireContext().cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                cameraFile = file
                intents.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(), builder.authority, file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
            }
            // With gallery and camera both on there are two intents: the chooser wraps the gallery
            // intent and offers the camera through EXTRA_INITIAL_INTENTS. With none, an Error
            // result is delivered at once and nothing is started.
            when (intents.size) {
                0 -> finish(PickedResult.Error(FeatureNotSupportedException()))
                1 -> startActivityForResult(intents[0], REQUEST)
                else -> startActivityForResult(Intent.createChooser(intents[0], null)
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.drop(1).toTypedArray()), REQUEST)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Any exception in pick, such as a stream that cannot be opened or a failed copy,
            // becomes an Error result instead of propagating, and finish runs in either case.
            finish(try {
                pick(resultCode, data)
            } catch (e: Exception) {
                PickedResult.Error(e)
            })
        }

        private fun finish(result: PickedResult) {
            // commitAllowingStateLoss lets the removal go through even after the host activity has
            // saved its state, which can happen while another app's activity is in front. The
            // callback runs after the removal is scheduled.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            builder.callback.onImagePickerResult(result)
        }

        private fun pick(resultCode: Int, data: Intent?): PickedResult {
            if (resultCode != Activity.RESULT_OK) return PickedResult.Empty
            val clip = data?.clipData
            // Multiple selections come back in clipData, while a single one may come only in data.
            // For example, three selected images give a clipData itemCount of 3 and three uris.
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
            // No Uri back means the camera wrote its file.
            val images = if (uris.isEmpty()) listOfNotNull(cameraFile?.let { PickedImage(PickedSource.CAMERA, it) })
            else uris.mapIndexed { i, uri -> PickedImage(PickedSource.GALLERY, copy(uri, i)) }
            // Rotation rewrites files in the cache dir in place, never the content the Uris point
            // to.
            if (builder.autoRotate) images.forEach { rotate(it.file) }
            // For example, one gallery Uri gives Single, and no Uri with no camera file gives
            // Empty.
            return when (images.size) {
                0 -> PickedResult.Empty
                1 -> PickedResult.Single(images[0])
                else -> PickedResult.Multiple(images)
            }
        }

        private fun copy(uri: Uri, index: Int): File {
            // The index keeps names distinct within one pick, because all copies in a batch may
            // share the same millisecond.
            val file = File(requireContext().cacheDir, "picked_${System.currentTimeMillis()}_$index.jpg")
            // A null stream throws on !!, which onActivityResult turns into an Error; use closes
            // both streams even when the copy fails.
            requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            return file
        }

        /** Turns the picture upright in its file, as its EXIF orientation says. */
        private fun rotate(file: File): RotationResult {
            // Only the three plain rotations are handled. Mirrored or transposed orientations and
            // a missing tag return NotRequired and leave the file untouched.
            val angle = when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> return RotationResult.NotRequired
            }
            val bitmap = BitmapFactory.decodeFile(file.path)
            // createBitmap shifts the rotated result back into view and sizes it to fit, so a
            // 90-degree turn of a 4000x3000 bitmap gives 3000x4000; filtering smooths the
            // resampled pixels.
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(angle) }, true)
            // Bitmap.compress writes no EXIF data, so the rewritten JPEG has no orientation tag
            // left and a later rotate finds nothing to turn.
            file.outputStream().use { rotated.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return RotationResult.Rotate(angle, rotated)
        }
    }

    private companion object {
        /**
         * Used for both the direct start and the chooser start; onActivityResult does not check
         * it.
         */
        const val REQUEST = 4301
    }
}
