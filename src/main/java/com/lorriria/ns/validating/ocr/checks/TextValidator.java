/*
 * Contract for a check that accepts or rejects a recognised text.
 */
package com.lorriria.ns.validating.ocr.checks;

public interface TextValidator {
    boolean validate(String result);

}
