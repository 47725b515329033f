/*
 * Downloads the images of a colour-shift configuration into the app's files directory on an IO
 * coroutine and reports back on the main thread. execute keeps the configuration in a field, loads
 * each image URL as a bitmap through Glide, writes it as PNG and records the file name on that
 * image. When the loop ends, even after an error, it sets filePath and passes the configuration to
 * downloadListener with a success flag that only a failed image clears.
 */
package com.lorriria.gss.sicpaconnectproduct.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration
import com.lorriria.gss.sicpaconnectproduct.model.Image
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadImagesTask(private val context: Context,val downloadListener: (ColorshiftConfiguration, Boolean) -> Unit) {
    /**
     * Stays true for an empty or null image list; it is never reset, so a second execute on the
     * same instance keeps an earlier failure.
     */
    private var successSavingImages: Boolean = true;
    private var colorshiftConfiguration: ColorshiftConfiguration? = null
    fun execute(configuration: ColorshiftConfiguration?) {
        // A null configuration returns without calling the listener, so the caller's flow stops
        // here.
        if(configuration == null)
            return
        colorshiftConfiguration = configuration
        colorshiftConfiguration.apply {
            this?.colorshiftImages?.toMutableList()?.let {
                if (it.size > 1) {
                    it.sortBy { it.orderOf }
                }
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                colorshiftConfiguration?.colorshiftImages?.forEach { image ->
                    try {
                        val imageUrl = image.url
                        Log.d("DownloadImagesTask", "Downloading image from URL: $imageUrl")

                        // get() blocks this IO thread until the bitmap arrives; with disk caching
                        // off, each call fetches from the URL, and SIZE_ORIGINAL keeps the source
                        // dimensions.
                        val bitmap = Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()

                        val directory = context.filesDir
                        if (!directory.exists()) {
                            directory.mkdirs()
                        }

                        // For example, id 7 and orderOf 2 give brand_7_colorshift_2.png; a repeat
                        // with the same id and order overwrites that file.
                        val imageFileName =
                            "brand_${colorshiftConfiguration?.id_colorshift}_colorshift_${image.orderOf}.png"
                        val imageFile = File(directory, imageFileName)
                        val outputStream: OutputStream = FileOutputStream(imageFile)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        outputStream.close()
                        image.fileName = imageFileName
                        Log.d("DownloadImagesTask", "Image downloaded and saved: $imageFileName")
                    } catch (e: Exception) {
                        // The loop carries on with the remaining images, but the listener will
                        // receive false.
                        successSavingImages = false
                        Log.e("DownloadImagesTask", "Error downloading image", e)
                    }
                }
            } catch (e: Exception) {
                Log.e("DownloadImagesTask", "Error processing images", e)
            }  finally {
                // Runs after an exception too, so the listener is still called with filePath set.
                colorshiftConfiguration?.filePath = context.filesDir.absolutePath
                withContext(Dispatchers.Main) {
                    downloadListener.invoke(colorshiftConfiguration!!, successSavingImages)
                }
            }
        }
    }
}
