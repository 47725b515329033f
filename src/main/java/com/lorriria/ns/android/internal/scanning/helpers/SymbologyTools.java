/*
 * Maps the decoder's SymbolType capabilities onto the public DetectableSymbol choices.
 * convertSymbolTypeToDetectableSymbol is the one-to-one mapping: the combined QR_AND_DMX becomes
 * QR_OR_DM, and any unlisted value throws InvalidParameterException. getDetectableSymbols applies
 * that mapping to a whole capability set, and getDefaultDetectableSymbol picks a single entry by
 * priority.
 */
package com.lorriria.ns.android.internal.scanning.helpers;

import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.code2d.SymbolType;

import java.security.InvalidParameterException;
import java.util.EnumSet;

public enum SymbologyTools {
    INSTANCE;

    public DetectableSymbol convertSymbolTypeToDetectableSymbol(SymbolType symbolType) {
        switch (symbolType) {
            case QR:
                return DetectableSymbol.QR;
            case DMX:
                return DetectableSymbol.DM;
            case QR_AND_DMX:
                return DetectableSymbol.QR_OR_DM;
            case HRC:
                return DetectableSymbol.HRC;
            case QUARK:
                return DetectableSymbol.QUARK;
            default:
                throw new InvalidParameterException("Unexpected symbol type " + symbolType);
        }
    }

    /**
     * Priority is QR together with DMX, then QR, DM, HRC and QUARK. An empty set, or one holding
     * none of these, falls back to QR.
     */
    public DetectableSymbol getDefaultDetectableSymbol(EnumSet<SymbolType> caps) {
        if (caps.contains(SymbolType.QR)) {
            if (caps.contains(SymbolType.DMX)) {
                return DetectableSymbol.QR_OR_DM;
            } else {
                return DetectableSymbol.QR;
            }
        }
        if (caps.contains(SymbolType.DMX)) {
            return DetectableSymbol.DM;
        }
        if (caps.contains(SymbolType.HRC)) {
            return DetectableSymbol.HRC;
        }
        if (caps.contains(SymbolType.QUARK)) {
            return DetectableSymbol.QUARK;
        }
        return DetectableSymbol.QR;
    }

    public EnumSet<DetectableSymbol> getDetectableSymbols(EnumSet<SymbolType> caps) {
        EnumSet<DetectableSymbol> s = EnumSet.noneOf(DetectableSymbol.class);
        for (SymbolType c : caps) {
            s.add(convertSymbolTypeToDetectableSymbol(c));
        }
        // When QR and DMX are separate capabilities, the combined mode is offered too, so {QR,
        // DMX} yields {QR, DM, QR_OR_DM}.
        if (caps.contains(SymbolType.QR) && caps.contains(SymbolType.DMX)) {
            s.add(DetectableSymbol.QR_OR_DM);
        }
        return s;
    }
}
