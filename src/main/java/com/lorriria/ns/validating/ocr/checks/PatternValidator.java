/*
 * Accepts text only if each configured line holds exactly its count of alphabet symbols,
 * optionally led by whitespace and followed by a line break.
 */
package com.lorriria.ns.validating.ocr.checks;

import com.lorriria.ns.ocr.config.TextValidatorConfig;

import java.util.regex.Pattern;

public final class PatternValidator implements TextValidator {
    private final Pattern pattern;

    public PatternValidator(String alphabet, TextValidatorConfig config) {
        this(alphabet, config.getCharsPerLine());
    }

    private PatternValidator(String alphabet, int[] charsPerLine) {
        StringBuilder sb = new StringBuilder();
        for (int cpl : charsPerLine) {
            // The alphabet goes inside a character class as given; e.g. "0-9" with counts {3,2}
            // matches "123\n45".
            sb.append("\\s*([").append(alphabet).append("]{").append(cpl).append(',').append(cpl).append("})\n?");
        }
        pattern = Pattern.compile(sb.toString());
    }

    @Override
    public final boolean validate(String result) {
        return result != null && pattern.matcher(result).matches();
    }
}
