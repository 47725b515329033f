/*
 * Pairs an ImageView with a string, and gets or sets a decode string.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.widget.ImageView;

interface EncodeImageCallback {

    void setFile(ImageView bitmap, String editext);

    String getDecode();

    void setDecode(String editext);
}
