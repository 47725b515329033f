package com.lorriria.gs.gems.codec.quark.common;

public class QuarkCode {
    public static final int[] EC_PERCENTS = {50};
    
    private Quark quark;
    public int ecPercent = EC_PERCENTS[0];
    public byte[] userData;
    
    private int codeAtomWidth;      // In quarks
    private int codeAtomHeight;     // In quarks

    private int rawCapacity;
    
    private QuarkCode(Quark quark, int codeAtomWidth, int codeAtomHeight, int ec) {
        this.setQuark(quark);
        this.codeAtomWidth = codeAtomWidth;
        this.codeAtomHeight = codeAtomHeight;
        this.ecPercent = ec;
        // Capacity counts one unit per quark, so 8x8 quarks give 64.
        rawCapacity = codeAtomWidth*codeAtomHeight;
    }

    public QuarkCode(Quark quark, int codeAtomWidth, int codeAtomHeight) {
        this(quark, codeAtomWidth, codeAtomHeight, EC_PERCENTS[0]);
    }

    void setEcPercent(int ec){
    	ecPercent = ec;
    }
    
    public void setData(byte[] userData){
    	this.userData = userData;
    }
    
    public int getRsSize(int ec) {

        // The product is computed before the division, then truncated: 64 at 50% gives 32, and 6x2
        // gives 6.
        return rawCapacity * ec/100;
    }

    public int getColumns() {
        return getCodeAtomWidth()*getQuark().getModuleCount();
    }

    public int getRows() {
        return getCodeAtomHeight()*getQuark().getModuleCount();
    }

    /**
     * Returns the raw capacity of the code.
     * 
     * <P>This includes all error correction code.
     * The error correction part is given by
     * {@link #getRsSize(int)}.
     * 
     * @see #getRsSize
     */
    public int getRawCapacity() {
        return rawCapacity;
    }

    
    /**
     * Horizontal <i>user data</i> quark capacity.
     * 
     * <P>The code width divided by quark width
     */
    public int getCodeAtomWidth() {
        return codeAtomWidth;
    }

    /**
     * Vertical <i>user data</i> quark capacity.
     * 
     * <P>The code height divided by quark height
     */
    public int getCodeAtomHeight() {
        return codeAtomHeight;
    }

    String getCodeDescription() {
        int codeAtomWidth = getCodeAtomWidth();
        int codeAtomHeight = getCodeAtomHeight();
        int quarkSize = quark.getModuleCount();
        // This string is the lookup key in versionHash; an 8x8 code gives "8X8 (32x32) " with a
        // trailing space.
        return codeAtomWidth+"X"+codeAtomHeight+
               " ("+(codeAtomWidth*quarkSize)+"x"+(codeAtomHeight*quarkSize)+") ";
    }

    public Quark getQuark() {
        return quark;
    }

    public void setQuark(Quark q) {
        quark = q;
    }

    
    public int getMaxCorrectableErrorsForEC(int ec) {
        // Reed-Solomon symbols correct one error per two parity symbols, so a capacity of 64 at
        // 50% gives 16.
        return getRsSize(ec) / 2;
    }

    public int getMaxCorrectableErrors() {
        return getMaxCorrectableErrorsForEC(ecPercent);
    }

    public int getDataCapacityForEC(int ec) {
        int er = getRsSize(ec);
        // Data and error correction always add up to the raw capacity.
        return this.rawCapacity - er;
    }

    public int getDataCapacity() {
        return getDataCapacityForEC(ecPercent);
    }
}
