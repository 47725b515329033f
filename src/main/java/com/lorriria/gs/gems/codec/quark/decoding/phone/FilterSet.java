package com.lorriria.gs.gems.codec.quark.decoding.phone;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The colour filters of the phone Quark decoder. Each filter maps an 18-bit colour (red in bits
 * 12-17, green in 6-11, blue in 0-5) to a 7-bit value, as the tables of
 * {@link ColorFiltersOk_240221} do. The filters table packs them for each colour, filter k in the
 * 8-bit lane k of a long, as {@code QuarkDecoder.harvestAtoms2} reads them; at most 8 filters.
 */
public class FilterSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[][] filters;
    /**
     * Transient: the 1<<18 longs (2 MiB) aren't serialized but rebuilt from filters.
     */
    private transient long[] filtersTable;

    /**
     * @param namedFilters filters by name, each a table of 1&lt;&lt;18 values in 0..127, taken in
     *                     name order
     */
    public FilterSet(Map<String, byte[]> namedFilters) {
        // TreeMap puts the filters in name order, so lane k is the same whatever order the map
        // gives.
        filters = new TreeMap<>(namedFilters).values().toArray(new byte[0][]);
        filtersTable = packFilters(filters);
    }

    private static long[] packFilters(byte[][] filters) {
        long[] table = new long[1 << 18];
        for (int k = 0; k < filters.length; k++) {
            for (int i = 0; i < table.length; i++) {
                // Only 7 bits are kept, so the top bit of each lane stays clear.
                table[i] |= (long) (filters[k][i] & 0x7f) << (8 * k);
            }
        }
        return table;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject has restored filters by now, and the table is rebuilt from them.
        filtersTable = packFilters(filters);
    }

    public int getFilterCount() {
        return filters.length;
    }

    public long[] getFiltersTable() {
        // Returns the internal array, not a copy.
        return filtersTable;
    }
}
