/*
 * Scanner lifecycle and controls: start returns a Fragment, plus stop, autofocus, a camera2 check
 * and torch access.
 */
package com.lorriria.gssd.ssavp.scanner.common;

import androidx.fragment.app.Fragment;

public interface Scanner {
    Fragment start();
    void stop();
    void requestAutofocus();
    boolean isUsingCamera2();
    TorchController getTorchController();
}
