/*
 * Turns selected scanning qualifications into vibrations through the system Vibrator: 150 ms for a
 * decoded code or HRC and for multi-image processing, 900 ms for an unknown code only when
 * stopping the scanner on unknown codes is enabled, and nothing for any other qualification.
 */
package com.lorriria.ns.android.internal.scanning.ui;

import android.content.Context;
import android.os.Vibrator;

import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;

public class NSScanningVibratingFeedback {

    private final Vibrator vibrator;

    public NSScanningVibratingFeedback(Context context) {
        // The Vibrator is looked up once, at construction, from the given context.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void vibrateSuccess() {
        vibrator.vibrate(150);
    }

    private void vibrateUnknownCode() {
        if (InternalCustomization.isStopScannerWhenUnknownCode()) {
            vibrator.vibrate(900);
        }
    }

    private void vibrateProcessing() {
        vibrator.vibrate(150);
    }

    public void makeVibratingFeedback(NSScanningFeedback.NSScanningQualification qualification) {
        switch (qualification) {
            case CODE_FOUND_ONLY_DECODED:
            case HRC_FOUND_ONLY_DECODED:
                vibrateSuccess();
                break;
            case CODE_FOUND_BUT_UNKNOWN:
                vibrateUnknownCode();
                break;
            case CODE_FOUND_PROCESSING_MULTI_IMAGES:
                vibrateProcessing();
                break;
        }
    }
}
