package com.wa.sdk.wa;

/**
 * A country of the dialing-code list: its name, ISO 3166 two-letter code and dialing code. It is
 * saved as the three parts first (name), second (code) and third (dialing code).
 */
public class CountryInfo {

    private String name;
    private String code;
    private String dialCode;

    public CountryInfo(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getCountryCode() {
        return code;
    }

    /** The flag drawable is named after the country code. */
    public String getFlagName() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getDialingCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public String getFirst() {
        return name;
    }

    public String getSecond() {
        return code;
    }

    public String getThird() {
        return dialCode;
    }
}
