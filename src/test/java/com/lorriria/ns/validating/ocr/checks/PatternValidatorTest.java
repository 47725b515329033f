/*
 * Checks PatternValidator built from the A-Z0-9 alphabet and line lengths 4 and 3. Text with one
 * matching run per line is accepted. A short line, lowercase letters and null are refused.
 */
package com.lorriria.ns.validating.ocr.checks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorriria.ns.ocr.config.TextValidatorConfig;

import org.junit.Test;

public class PatternValidatorTest {

    @Test
    public void acceptsOneRunOfTheAlphabetPerLineAndRefusesOthers() {
        PatternValidator validator = new PatternValidator("A-Z0-9", new TextValidatorConfig(new int[] {4, 3}));

        assertTrue(validator.validate("AB12\nXY9"));
        // The first line holds 3 characters where 4 are required.
        assertFalse(validator.validate("AB1\nXY9"));
        assertFalse(validator.validate("ab12\nXY9"));
        assertFalse(validator.validate(null));
    }
}
