/*
 * CheckFailure marking an image sequence whose anti-copy checks had failures but no verdict.
 */
package com.lorriria.ns.validating;

import com.lorriria.ns.stamp.CheckFailure;

final class CopyCheckFailure implements CheckFailure {

	CopyCheckFailure(
		MultiImagesValidator validator) {
	}
}
