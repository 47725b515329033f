/*
 * Failure reason reported when authenticatableness validation throws.
 */
package com.lorriria.ns.validating.validators.authenticatableness;

import com.lorriria.ns.stamp.CheckFailure;

public enum AuthenticablenessValidationFailure implements CheckFailure {
	EXCEPTION
}
