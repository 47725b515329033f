package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A supported Android phone; in the phone list an entry with isHeader set is a header row instead.
 */
public class Android {

    private String brand;
    private String model;
    /**
     * These are transient, so Gson neither reads nor writes them. Only the two-argument
     * constructor sets them, which leaves brand and model null.
     */
    private transient boolean isHeader;
    private transient String headerTitle;

    public Android() {
    }

    public Android(boolean isHeader, String headerTitle) {
        this.isHeader = isHeader;
        this.headerTitle = headerTitle;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }
}
