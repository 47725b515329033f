/*
 * Maps the app's symbol kinds to the NS scanner's DetectableSymbol, keeping a type string per
 * constant that the converter resolves back to a constant before choosing.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import com.lorriria.ns.android.api.scanning.DetectableSymbol;

/**
 * Used for the converter method from DetectableSymbolConnectEnum to NS DetectableSymbol
 */
public enum DetectableSymbolConnectEnum {
    QR(DetectableSymbol.QR.name()),
    HRC(DetectableSymbol.HRC.name()),
    DMX(DetectableSymbol.DM.name()+"X"),
    NSQR(DetectableSymbol.QR.name()),
    MANUAL("MANUAL"),
    UNKNOWN("UNKNOWN");

    private String type;

    DetectableSymbolConnectEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Example: NSQR's type is "QR", so it resolves to QR and returns DetectableSymbol.QR; DMX's
     * type "DMX" resolves to DMX and returns DM; MANUAL and UNKNOWN hit no case and fall back to
     * QR.
     */
    public DetectableSymbol converterToNSDetectableSymbol() {
        DetectableSymbolConnectEnum detectableSymbolEnum = DetectableSymbolConnectEnum.valueOf(
                type);
        switch (detectableSymbolEnum) {
            case QR:
                return DetectableSymbol.QR;
            case HRC:
                return DetectableSymbol.HRC;
            case DMX:
                return DetectableSymbol.DM;

        }
        return DetectableSymbol.QR;
    }
}
