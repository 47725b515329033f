/*
 * Holds two perspective-deformation limits, one for Fp and one for DIY, both starting at the
 * public default of 50. It combines them into the single limit that applies to a given case.
 * equals and hashCode cover both fields.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeometryCheckerConfig {

	public static final int DEFAULT_MAX_PERSPECTIVE_DEFORMATION = 50;

	private int maxPerspectiveDeformationForFp = DEFAULT_MAX_PERSPECTIVE_DEFORMATION;
	private int maxPerspectiveDeformationForDIY = DEFAULT_MAX_PERSPECTIVE_DEFORMATION;

	public int getMaxPerspectiveDeformationForFp() {
		return maxPerspectiveDeformationForFp;
	}

	public void setMaxPerspectiveDeformationForFp(int maxPerspectiveDeformation) {
		maxPerspectiveDeformationForFp = maxPerspectiveDeformation;
	}

	public int getMaxPerspectiveDeformationForDIY() {
		return maxPerspectiveDeformationForDIY;
	}

	public void setMaxPerspectiveDeformationForDIY(int maxPerspectiveDeformation) {
		maxPerspectiveDeformationForDIY = maxPerspectiveDeformation;
	}

	public float getResultantMaxPerspective(boolean isDIY) {
		// For DIY the stricter of the two limits wins, so the DIY limit can only lower the Fp one:
		// Fp 50 with DIY 30 gives 30, and Fp 40 with DIY 60 gives 40. Otherwise the Fp limit alone
		// applies. The int result is widened to float.
		return isDIY ? Math.min(getMaxPerspectiveDeformationForFp(), getMaxPerspectiveDeformationForDIY())
			: getMaxPerspectiveDeformationForFp();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		GeometryCheckerConfig that = (GeometryCheckerConfig) o;
		if (maxPerspectiveDeformationForFp != that.maxPerspectiveDeformationForFp) {
			return false;
		}
		if (maxPerspectiveDeformationForDIY != that.maxPerspectiveDeformationForDIY) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = maxPerspectiveDeformationForFp;
		result = 31 * result + maxPerspectiveDeformationForDIY;
		return result;
	}
}
