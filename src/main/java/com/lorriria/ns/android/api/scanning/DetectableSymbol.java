/*
 * Lists the symbol choices a scanner can target and maps each to the set of SymbolType values it
 * covers.
 */
package com.lorriria.ns.android.api.scanning;

import com.lorriria.ns.code2d.SymbolType;

import java.util.EnumSet;

public enum DetectableSymbol {

  QR, DM, QR_OR_DM, HRC, QUARK;

  public EnumSet<SymbolType> asSymbolTypesSet() {
    switch (this) {
      case QR:
        return EnumSet.of(SymbolType.QR);
      case DM:
        return EnumSet.of(SymbolType.DMX);
      case QR_OR_DM:
        // The combined choice accepts both QR and DMX.
        return EnumSet.of(SymbolType.QR, SymbolType.DMX);
      case HRC:
        return EnumSet.of(SymbolType.HRC);
      case QUARK:
        return EnumSet.of(SymbolType.QUARK);
      // No current constant reaches this branch, which returns an empty set.
      default:
        return EnumSet.noneOf(SymbolType.class);
    }
  }

}
