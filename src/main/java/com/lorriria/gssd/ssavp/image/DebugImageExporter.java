/*
 * Writes bitmaps as PNG files into a folder under external storage and then broadcasts a
 * media-scanner intent for each written file. storeDebugNSImage builds a description string, and
 * storeDebugImage gets a timestamped file from getOutputMediaFile, saves the bitmap and triggers
 * the scan. A directory it cannot create, or a write error, is logged and dropped, so callers
 * never see an exception.
 */
package com.lorriria.gssd.ssavp.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lorriria.ssavp.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugImageExporter {
    private static final String TAG = "DebugImageExporter";

    public final String imageNamePrefix;
    /**
     * Minute resolution only, so two exports with the same description in one minute get the same
     * file name.
     */
    public final String dateFormat = "ddMMyyyy_HHmm";
    public final String path;

    public DebugImageExporter(String path, String imageNamePrefix) {
        this.path = path;
        this.imageNamePrefix = imageNamePrefix;
    }

    public void storeDebugNSImage(Context context, Bitmap bitmap, float normalizedScale, int imageIndex, String modifier){
        // With prefix "img", index 3, scale 0.5 and modifier "crop", this yields "img3_0.5__crop".
        String desc = imageNamePrefix + imageIndex + "_" + normalizedScale + "__" + modifier;
        storeDebugImage(context, bitmap, desc);
    }

    private void storeDebugImage(Context context, Bitmap bitmap,String desc) {
        File pictureFile = getOutputMediaFile(desc, "png");
        // Null here means the export directory was missing and could not be created.
        if (pictureFile == null){
            Logger.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            saveImageToFile(bitmap, pictureFile);
            Logger.d(TAG,"Exported to "+ pictureFile.getAbsolutePath());
            makeFileImmediatelyVisible(context, pictureFile);
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Logger.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    public static void saveImageToFile(Bitmap bitmap, File pictureFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(pictureFile);
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
        fos.close();
    }

    private void makeFileImmediatelyVisible(Context context, File pictureFile) {
        // Asks the media scanner to index the new file so gallery apps list it without waiting for
        // a rescan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
    }

    /** Create a File for saving an image */
    private  File getOutputMediaFile(String desc, String imageExtension){
        // The path is taken relative to the external storage root.
        File exportDir = new File(Environment.getExternalStorageDirectory()+File.separator+path);

        // Create the storage directory if it does not exist
        if (! exportDir.exists() && ! exportDir.mkdirs()){
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date());
        // The name is the timestamp, then an underscore, the description, a dot and the extension.
        String filename = timeStamp + "_" + desc + "." + imageExtension;
        return new File(exportDir.getPath() + File.separator + filename);
    }
}
