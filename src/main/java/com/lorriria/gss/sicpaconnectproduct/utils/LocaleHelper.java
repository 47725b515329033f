package com.lorriria.gss.sicpaconnectproduct.utils;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The locale sent to the server, language first, e.g. "en_US".
     */
    public static String getLanguageCountryCode() {
        Locale locale = Locale.getDefault();
        // Without a country only the language is sent, e.g. "en".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
