/*
 * Package-private holder for one SKU identifier string.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone.ml;

class Sku {
	String id;

	public Sku(String id){
		this.id = id;
	}
	
}
