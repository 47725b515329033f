/*
 * Indexes stamps for lookup by recognised text: static stamps sit in a map keyed by their text,
 * and dynamic stamps in a list kept in input order. getStamp tries an exact static match first,
 * then the longest dynamic stamp text that prefixes the input, then dynamic stamps written with
 * the "*#" prefix, matched after the last hash sign. It returns null when all of these fail.
 */
package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.stamp.Stamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StampIndex implements ProjectStampProvider {

    /**
     * A later static stamp with the same text replaces the earlier one.
     */
    private final Map stampsByText = new HashMap();
    private final List dynamicStamps = new ArrayList();

    public StampIndex(Iterable staticStamps, Iterable dynamicStamps) {
        for (Iterator it$ = staticStamps.iterator(); it$.hasNext(); ) {
            // Elements must be StaticStamp here and DynamicStamp below, or the cast throws
            // ClassCastException.
            StaticStamp staticStamp = (StaticStamp) it$.next();
            stampsByText.put(staticStamp.getText(), staticStamp);
        }


        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            DynamicStamp dynamicStamp = (DynamicStamp) it$.next();
            this.dynamicStamps.add(dynamicStamp);
        }

    }

    @Override
    public final Iterable getDynamicStamps() {
        return dynamicStamps;
    }

    @Override
    public final Stamp getStamp(String constraintedText) {
        if (stampsByText.containsKey(constraintedText)) {
            return (Stamp) stampsByText.get(constraintedText);
        } else {
            DynamicStamp matchingDynamic = null;
            for (Iterator stampIt = dynamicStamps.iterator(); stampIt.hasNext(); ) {
                DynamicStamp stamp = (DynamicStamp) stampIt.next();
                // The strict comparison keeps the earliest of equally long matches; e.g. stamps
                // "AB" and "ABC" with text "ABCD" give "ABC".
                if (constraintedText.startsWith(stamp.getText()) && (matchingDynamic == null || stamp.getText().length() > matchingDynamic.getText().length())) {
                    matchingDynamic = stamp;
                }
            }

            if (matchingDynamic == null) {
                DynamicStamp matchingDynamicWithHashSign = null;
                // Example: for text "X#12345" and stamp "*#123", "123" prefixes "12345", so the
                // stamp matches.
                int posOfHashSign = constraintedText.lastIndexOf('#');
                if (posOfHashSign >= 0) {
                    String textAfterHashSign = constraintedText.substring(posOfHashSign + 1);
                    for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
                        DynamicStamp stamp = (DynamicStamp) it$.next();
                        String stampText = stamp.getText();
                        if (stampText.startsWith(DynamicStamp.PREFIX_FOR_STAMPS_WITH_HASH_SIGN_AND_MATCHING_SUFFIX) && textAfterHashSign.startsWith(stampText.substring(DynamicStamp.LEN_OF_PREFIX_FOR_STAMPS_WITH_HASH_SIGN_AND_MATCHING_SUFFIX)) && (matchingDynamicWithHashSign == null || stampText.length() > matchingDynamicWithHashSign.getText().length())) {
                            matchingDynamicWithHashSign = stamp;
                        }
                    }
                }
                matchingDynamic = matchingDynamicWithHashSign;
            }
            return matchingDynamic;
        }
    }

    /**
     * QR_AND_DMX as the requested type also accepts DMX and QR stamps; any other type matches only
     * itself.
     */
    private static boolean matchesType(SymbolType candidate, SymbolType ref) {
        return candidate == ref || ref == SymbolType.QR_AND_DMX && (candidate == SymbolType.DMX || candidate == SymbolType.QR);
    }

    @Override
    public final List<Stamp> getStampsOfType(SymbolType symbolType) {
        // Dynamic stamps come first in list order; static ones follow in the map's unspecified
        // iteration order.
        List stampsOfType = new ArrayList();
        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            DynamicStamp stamp = (DynamicStamp) it$.next();
            if (matchesType(stamp.getSymbolType(), symbolType))
                stampsOfType.add(stamp);

        }

        for (Iterator it$ = stampsByText.values().iterator(); it$.hasNext(); ) {
            StaticStamp stamp = (StaticStamp) it$.next();
            if (matchesType(stamp.getSymbolType(), symbolType))
                stampsOfType.add(stamp);

        }

        return stampsOfType;
    }

    @Override
    public final Iterable getStaticStamps() {
        // Returns the map's values view rather than a copy.
        return stampsByText.values();
    }
}
