/*
 * Channel choices for selectMonochromeChannel; each image class maps them itself.
 */
package com.lorriria.gs.gems.codec.image;

public enum ColorChannel {
	RED, GREEN, BLUE, RGB, Y;
}
