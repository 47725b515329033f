/*
 * Package-private classifier type whose addSku method takes no arguments and returns nothing.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone.ml;

class SkuClassifier {
	
	void addSku() {
		
	}
	
}
