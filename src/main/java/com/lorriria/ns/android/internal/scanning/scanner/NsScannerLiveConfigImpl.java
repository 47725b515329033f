/*
 * Process-wide live configuration holding the symbol to detect, QR by default, and a Quark
 * substrate, QUARK_ON_SMALL_CAP by default, with a single listener told of changes. Setting a
 * value equal to the current one sends nothing. The substrate is reported as NOT_QUARK unless the
 * symbol is QUARK, and a substrate change notifies only while the symbol is QUARK, though the
 * value is stored either way. Switching to QUARK sends the effective substrate first, then the new
 * symbol.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.NsScannerLiveConfig;
import com.lorriria.ns.android.api.scanning.QuarkSubstrate;

class NsScannerLiveConfigImpl implements NsScannerLiveConfig {

   interface LiveConfigListener {
      void onQuarkSubstrateChanged(QuarkSubstrate newSubstrate);

      void onDetectableSymbolChanged(DetectableSymbol newDetectableSymbol);
   }

   /**
    * Only one listener is kept; setListener replaces any earlier one, and null stops
    * notifications.
    */
   private LiveConfigListener listener = null;
   private DetectableSymbol detectableSymbol = DetectableSymbol.QR;
   private QuarkSubstrate quarkSubstrate = QuarkSubstrate.QUARK_ON_SMALL_CAP;

   private static NsScannerLiveConfigImpl instance = null;

   private NsScannerLiveConfigImpl() {
   }

   /**
    * The instance is created lazily on first call and then reused.
    */
   public static NsScannerLiveConfig getInstance() {
      if (instance == null) {
         instance = new NsScannerLiveConfigImpl();
      }
      return instance;
   }


   void setListener(LiveConfigListener listener) {
      this.listener = listener;
   }

   private void notifySubstrateChanged() {
      // Reads the field once so the null check and the call use the same listener.
      LiveConfigListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onQuarkSubstrateChanged(getEffectiveSubstrate());
      }
   }

   private void notifyDetectableSymbolChanged() {
      LiveConfigListener currentListener = this.listener;
      if (currentListener != null) {
         if (this.detectableSymbol == DetectableSymbol.QUARK) {
            currentListener.onQuarkSubstrateChanged(getEffectiveSubstrate());
         }
         this.listener.onDetectableSymbolChanged(this.detectableSymbol);
      }
   }

   public QuarkSubstrate getEffectiveSubstrate() {
      return detectableSymbol == DetectableSymbol.QUARK ? quarkSubstrate : QuarkSubstrate.NOT_QUARK;
   }

   @Override
   public DetectableSymbol getDetectableSymbol() {
      return this.detectableSymbol;
   }

   @Override
   public void setDetectableSymbol(DetectableSymbol detectableSymbol) {
      // Enum constants are compared by identity, so resetting the current symbol sends no
      // notification.
      boolean detectableSymbolChanged = detectableSymbol != this.detectableSymbol;
      this.detectableSymbol = detectableSymbol;
      if (detectableSymbolChanged) {
         notifyDetectableSymbolChanged();
      }
   }

   @Override
   public void setQuarkSubstrate(final QuarkSubstrate substrate) {
      // A substrate set while another symbol is active is stored silently and is reported once the
      // symbol switches to QUARK.
      boolean substrateChanged = detectableSymbol == DetectableSymbol.QUARK && substrate != this.quarkSubstrate;
      this.quarkSubstrate = substrate;
      if (substrateChanged) {
         notifySubstrateChanged();
      }
   }
}
