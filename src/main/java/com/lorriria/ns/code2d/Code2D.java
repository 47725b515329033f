/*
 * Describes a 2D code: its text forms, raw bytes, symbology, version and printing matrix.
 */
package com.lorriria.ns.code2d;

import com.lorriria.ns.image.BinaryImage;

public interface Code2D {

	public String getText();

	public byte[] getRawData();

	public String getReadableText();

	public Symbology getSymbology();

	public String getSymbologyVersion();

	public BinaryImage getPrintingMatrix();
}
