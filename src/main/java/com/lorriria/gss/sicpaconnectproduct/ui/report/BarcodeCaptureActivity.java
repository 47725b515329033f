package com.lorriria.gss.sicpaconnectproduct.ui.report;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Scans a barcode into a report field: zxing's capture screen, which answers the code read to the form.
 */
public class BarcodeCaptureActivity extends CaptureActivity {
}
