/*
 * Lists the kinds of 2D symbol that the program distinguishes.
 */
package com.lorriria.ns.code2d;

public enum SymbolType {

	QR,
	DMX,
	QR_AND_DMX,
	HRC,
	QUARK
}
