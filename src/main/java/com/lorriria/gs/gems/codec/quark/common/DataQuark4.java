/*
 * Describes a 4x4 quark in which each data bit occupies two modules: a lowercase letter marks one
 * module of the bit and the matching uppercase letter marks its partner. The bit names, the bit
 * count and both packed lookup tables are derived by scanning the pattern row by row.
 */
package com.lorriria.gs.gems.codec.quark.common;

import java.util.Arrays;

public class DataQuark4 extends Quark {
    // This pattern uses aliases 'a' to 'z' for bit locations
    protected String[] pattern = { "aeEb", "HABf", "hDCF", "dGgc" };
    
    /**
     * Must stay declared after pattern, since field initializers run in order and getBitNames
     * reads it; with this pattern the names are aebfhdgc, so the count is 8.
     */
    protected int bitCount = getBitNames().length();
    
    @Override
    public String[] getPattern() {
        return pattern;
    }
    
    @Override
    public int getBitCount() {
        return bitCount;
    }

    
    @Override
    public char getDotValue(String[] dq, int col, int row) {
        return dq[row].charAt(col);
    }

    public String getBitNames() {
        String bitNames = "";
        for ( int trow=0 ; trow<getModuleCount() ; trow++ ) {
            for ( int tcol=0 ; tcol<getModuleCount() ; tcol++ ) {
                char tch = getDotValue(pattern, tcol, trow);
                if ( tch>='a' && tch<='z' )
                    bitNames+=tch;
            }
        }
        return bitNames;
    }
    
    @Override
    public int getModuleCount() {
        return pattern.length;
    }
    
    @Override
    public int[] getBitPairsPatternOffsets() {
        int i;        
        int[] bpf = new int[bitCount];
        Arrays.fill(bpf, 0);
        
        for ( int trow=0 ; trow<getModuleCount() ; trow++ ) {
            String s = pattern[trow];
            for ( i=0 ; i<s.length() ; i++ ) {
                
                int tch = s.charAt(i);
                int pos = getModuleCount() * trow + i;
                
                if ( tch >= 'a' && tch <= 'z' ) {
                    bpf[tch - 'a'] |= pos;
                }
                
                if ( tch >= 'A' && tch <= 'Z' ) {
                    // The lowercase module's row-major index sits in the low byte and its
                    // uppercase partner's index in the next byte, so bit a (index 0, partner at
                    // row 1 column 1, index 5) becomes 0x0500.
                    bpf[tch - 'A'] = (pos << 8) | bpf[tch - 'A'];
                }
                
            }
        }
        
        return bpf;
    }
    
    @Override
    public int[] getBitPairsXYLocations() {
        int i;
        int[] bpf = new int[bitCount];
        Arrays.fill(bpf, 0);
        
        for ( int trow=0 ; trow<pattern.length ; trow++ ) {
            String s = pattern[trow];        
            for ( i=0 ; i<s.length() ; i++ ) {
                
                int tch = s.charAt(i);                
                
                if ( tch >= 'a' && tch <= 'z' ) {
                    bpf[tch - 'a'] |= i<<8 | trow;
                }
                
                if ( tch >= 'A' && tch <= 'Z' ) {
                    // Lowercase positions fill the low 16 bits and uppercase positions the high
                    // 16, each packed as column<<8|row, so bit b (column 3 row 0, partner at
                    // column 2 row 1) gives 0x02010300.
                    bpf[tch - 'A'] |= (i<<8|trow)<<16;
                }
            }
        }
        
        return bpf;
    }
}
