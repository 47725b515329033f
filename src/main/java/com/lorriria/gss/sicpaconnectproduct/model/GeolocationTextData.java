package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A location as text: country, city or locality, administrative area and address line.
 */
public class GeolocationTextData {

    private String country;
    private String cityLocality;
    private String adminArea;
    private String addressLine;

    /**
     * This is the only place the four values are set; the class has no getters.
     */
    public GeolocationTextData(String country, String cityLocality, String adminArea, String addressLine) {
        this.country = country;
        this.cityLocality = cityLocality;
        this.adminArea = adminArea;
        this.addressLine = addressLine;
    }
}
