/*
 * Describes a family of 2D codes: for each version, its error limit, data and error-correction
 * byte counts, and size, plus its encoder.
 */
package com.lorriria.ns.code2d;

import com.lorriria.ns.geometry.IntDimension;

public interface Symbology {

	public String getSymbologyName();

	public int getMaxErrors(String version);

	public int getNumDataBytes(String version);

	public int getNumEcBytes(String version);

	public String[] getAvailableVersions();

	public boolean isEncodable(String version, String data);

	public SymbologyEncoder getEncoder();

	public IntDimension getSize(String version);
}
