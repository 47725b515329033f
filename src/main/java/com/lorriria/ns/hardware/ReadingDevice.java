/*
 * Immutable record of a reading device's model, design name, serial number, and operating system
 * name and version.
 */
package com.lorriria.ns.hardware;

public final class ReadingDevice {

    private final String model;
    private final String industrialDesignName;
    private final String serial;
    private final String osVersion;
    private final String osName;

    public ReadingDevice(String model, String industrialDesignName, String serial, String osVersion, String osName) {
        this.model = model;
        this.industrialDesignName = industrialDesignName;
        this.serial = serial;
        this.osVersion = osVersion;
        this.osName = osName;
    }

    /**
     * Null becomes an empty string here and in the serial and OS getters, while
     * getIndustrialDesignName returns its stored value unchanged, null included.
     */
    public String getModel() {
        return model == null ? "" : model;
    }

    public String getIndustrialDesignName() {
        return industrialDesignName;
    }

    public String getSerial() {
        return serial == null ? "" : serial;
    }

    public String getOsVersion() {
        return osVersion == null ? "" : osVersion;
    }

    public String getOsName() {
        return osName == null ? "" : osName;
    }

}
