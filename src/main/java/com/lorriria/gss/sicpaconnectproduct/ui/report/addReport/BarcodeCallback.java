/*
 * Two callbacks: one hands over an EditText awaiting a barcode, one passes a string.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.widget.EditText;

interface BarcodeCallback {

    void addEditext(EditText editText);

    void setEditext(String editText);
}
