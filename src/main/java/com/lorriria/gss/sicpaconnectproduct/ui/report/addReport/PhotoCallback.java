/*
 * Photo hooks: pass a picked image Uri with its ImageView, hand over the photo widgets, and report
 * an error message.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

interface PhotoCallback {

    void addPhoto(Uri uri, ImageView bitmap);

    void setPhotoView(ImageView bitmap, ImageView deleteIcon, View view, Button buttonTakePhoto);

    void photoError(String error);
}
