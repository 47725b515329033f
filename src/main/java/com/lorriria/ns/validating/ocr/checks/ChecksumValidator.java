/*
 * Checks recognised text against a check character: the character at a fixed position moves to the
 * end, then a Luhn-style sum of alphabet indices, doubling every second symbol from the right,
 * must be a multiple of the alphabet size.
 */
package com.lorriria.ns.validating.ocr.checks;

public final class ChecksumValidator implements TextValidator {
    private final String alphabet;
    private final int position;

    public ChecksumValidator(String alphabet, int position) {
        this.alphabet = alphabet;
        this.position = position;
    }

    @Override
    public final boolean validate(String result) {
        boolean valid;

        if (position < result.length()) {
            String digits = result.replace("\n", "");
            // removing line breaks may leave the position outside the text
            if (position >= digits.length()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();

            if (position > 0)
                sb.append(digits, 0, position);

            if (position < digits.length() - 1)
                sb.append(digits, position + 1, digits.length());

            // The check character goes last so that it gets weight 1; e.g. alphabet "0123456789",
            // position 0, "95" becomes "59": 9 + (10 reduced to 1+0) = 10, a multiple of 10, so
            // the text is valid.
            sb.append(digits.charAt(position));
            digits = sb.toString();

            int checksum = 0;
            int length = alphabet.length();
            int tmp, m = 1;
            char d;
            for (int i = digits.length() - 1; i >= 0; i--) {
                d = digits.charAt(i);
                tmp = alphabet.indexOf(d);
                if (tmp == -1) {
                    return false;
                }
                tmp *= m;
                // A doubled index stays below twice the alphabet size, so this adds its two
                // base-size digits.
                tmp = tmp / length + tmp % length;
                checksum += tmp;
                if (m == 2)
                    m = 1;
                else
                    m = 2;
            }
            checksum %= length;
            valid = checksum == 0;
        } else {
            valid = false;
        }

        return valid;
    }
}
