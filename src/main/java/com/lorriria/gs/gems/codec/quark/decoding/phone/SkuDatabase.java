/*
 * Holds calibration data for product identification: filter byte arrays keyed by symbol name, and
 * a list of fingerprints built from calibration images. Queries build a fingerprint from an image
 * or a pixel array and rank the stored fingerprints by their compare score, where higher means a
 * better match. Both collections are the synchronized legacy Hashtable and Vector.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.image.SourceImage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class SkuDatabase implements Serializable{

	/**
	 * Package-visible map from symbol name to filter bytes; putting a name again replaces its
	 * entry.
	 */
	Hashtable <String, byte[]> filterHash=new Hashtable<>();

	private Vector<SkuFingerprint> fingerprints= new Vector<>();

	SkuFingerprint createFingerprint(String name, SourceImage calibrationLongImage,SourceImage calibrationLongImageFiltered8Image){
		return new ColorFingerprint(name, calibrationLongImage, calibrationLongImageFiltered8Image);
	}
	
	SkuFingerprint createFingerprint(int w, int h, int [] pixels){
		return new ColorFingerprint( w,  h,  pixels);
	}

	public  void putFilter(String skuSymbolName, byte[] srcFilterSet){
		byte[] filterSet=srcFilterSet;
		if (srcFilterSet==null){
			// A null filter becomes a 16384-byte zero-filled array; Hashtable itself does not
			// accept null values.
			filterSet=new byte [16384];
		}
		filterHash.put(skuSymbolName , filterSet);
	}

	public void addImage(String key, SourceImage calibrationLongImage,SourceImage calibrationLongImageFiltered8Image) {
		fingerprints.add(createFingerprint(key, calibrationLongImage, calibrationLongImageFiltered8Image));
	}

	/**
	 * Returns the stored fingerprint with the highest compare score. On a tie the earlier one is
	 * kept, and an empty database yields null.
	 */
	public SkuFingerprint getBestMatch(SkuFingerprint skuFingerPrint){
		SkuFingerprint best= null;
		float delta=Float.NEGATIVE_INFINITY;
		for (SkuFingerprint skuFingerprint: fingerprints ) {
			float  compare= skuFingerprint.compare(skuFingerPrint);
			if (compare >delta){
				best=skuFingerprint;
				delta=compare;
			}
		}
		if (best==null){
			System.out.println("best not found");
		}
		return best;
	}

	/**
	 * Ranks all stored fingerprints best first. Each score, truncated to int, is packed above the
	 * low 16 bits and the index into those bits; the longs are sorted ascending and read back from
	 * the end. Example: score 7 at index 3 packs to (7 << 16) | 3 = 458755. Equal scores come out
	 * higher index first, and indexes must fit in 16 bits to round-trip.
	 */
	public Vector<SkuFingerprint> getMatches(SkuFingerprint skuFingerPrint){
		long long_cmp[]=new long[fingerprints.size()];
		long log_index_mask=0x0000ffff;
		long best=Integer.MIN_VALUE;
		for (int i=0;i<fingerprints.size();i++) {
			SkuFingerprint skuFingerprint = fingerprints.elementAt(i);
			long  compare= (int)skuFingerprint.compare(skuFingerPrint);
			// score in the high bits, index in the low 16 bits
			long_cmp[i]=(int)(log_index_mask & i)|((compare)<<16);
			if (compare >best){
				best=compare;
			}
		}
		Arrays.sort(long_cmp);
		Vector<SkuFingerprint> fingerprints2= new Vector<>();
		for (int i=long_cmp.length-1;i>=0;i--){
			int index=(int)( log_index_mask & long_cmp[i]);
			fingerprints2.add(fingerprints.elementAt(index));
		}
		return fingerprints2;
	}

	public Vector<SkuFingerprint> getFingerprints(){
		// Returns the live internal vector, so changes made through it change the database.
		return fingerprints;
	}

	public SkuFingerprint getBestMatch(int w, int h, int [] redArray){
		return getBestMatch(createFingerprint(w, h, redArray));
	}

	/**
	 * The image's source array must be an int[] holding width x height pixels.
	 */
	public SkuFingerprint getBestMatch(SourceImage calibrationLongImage) {
		return getBestMatch( 
				calibrationLongImage.getLogicWidth(),
				calibrationLongImage.getLogicHeight(), 
				(int[]) calibrationLongImage.getSourceArray());
	}
}
