/*
 * Decodes a colour code from an RGB image by mapping each pixel through per-filter lookup tables
 * into a packed long, then searching rotations and module sizes in parallel. The constructor loads
 * named filter tables from filters.bin in the cache directory. doDecoding builds the packed colour
 * table once, converts the image, and starts seven ThreadDecoder workers over adjacent angle
 * ranges. It returns the first successful result, and abort flags stop the other workers.
 */
package com.lorriria.gs.gems.codec.quark.decoding.qc;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.IntRgb24SourceImage;
import com.lorriria.gs.gems.codec.image.Long8x7SourceImage;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.common.DataQuark4;
import com.lorriria.gs.gems.codec.quark.decoding.AtomMap;
import com.lorriria.gs.gems.codec.quark.decoding.MapAnalyser;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.gs.gems.codec.quark.decoding.ReedSolomonResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class QcColorCapsDecoder extends QuarkDecoder {

	private long[] colorMap = null;
	private File directory;

	/**
	 * If filters.bin could not be read this stays null, and getFilterNames then throws
	 * NullPointerException; each table needs at least 1<<18 entries because buildColorTable reads
	 * every 18-bit colour.
	 */
	private Hashtable<String, float[]> filtersHash = null;

	public String[] getFilterNames() {
		Set<String> sn = filtersHash.keySet();
		return sn.toArray(new String[sn.size()]);
	}

	public QcColorCapsDecoder(QuarkDecoderParams params) {
		super(params);
		directory = params.getCacheDirectory();
		quark = new DataQuark4();
		File fRef2 = new File(directory, "filters.bin");
		// filtersHash is always null here, so this branch always runs and loads the filters from
		// filters.bin; any exception is swallowed.
		if (filtersHash==null) {
			try {
				FileInputStream fis = new FileInputStream(fRef2);
				ObjectInputStream ois = new ObjectInputStream(fis);
				filtersHash = (Hashtable<String, float[]>)ois.readObject();
				ois.close();

			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Entry ir ORs (long)filter[ir] shifted left by 8*ifil for each filter, in key-set order.
	 * Example: two filters giving 3 and 200 for one colour produce 3 | 200<<8 = 51203. Values
	 * above 255 spill into the next filter's byte.
	 */
	void buildColorTable() {
		if (colorMap!=null) return;
		colorMap = new long[1<<18];
		Arrays.fill(colorMap, 0);
		String[] filterNames = getFilterNames();
		for (int ifil=0;ifil<filterNames.length;ifil++) {
			float[] filter = filtersHash.get(filterNames[ifil]);
			for (int ir=0;ir<colorMap.length;ir++) {
				colorMap[ir] = colorMap[ir] | ((long)(filter[ir])<<(8*ifil));
			}
		}
	}

	/**
	 * For each angle from angleMin up to, but excluding, angleMax in steps of 5, rotates the long
	 * image and tries module sizes from getMinRaster to getMaxRaster, growing 6% each time (4,
	 * 4.24, 4.49, ...). Each size is harvested and Reed-Solomon decoded until an attempt reports
	 * errors >= 0.
	 */
	class ThreadDecoder extends Thread {
		boolean isRunning = true;
		boolean abort=false;
		SourceImage longImage;
		/**
		 * Scratch offsets owned by this worker and refilled by buildIndexes for each module size.
		 */
		protected final int[] lowBitOffsets;
		protected final int[] highBitOffsets;
		int angleMin;
		int angleMax;
		QuarkDecoderResult result;
		
		public ThreadDecoder(SourceImage image, SourceImage longImage2, int angleMin, int angleMax) {
			lowBitOffsets = new int[bitPerAtom];
			highBitOffsets = new int[bitPerAtom];
			this.longImage = longImage2;
			this.angleMin = angleMin;
			this.angleMax = angleMax;
			result = new QuarkDecoderResult(image);
			
		}

		@Override
		public void run() {
			
			IDimension logicalSize = this.longImage.getLogicSize();
			FPoint center = this.longImage.getLogicCenter();
			IDimension ldiam = new IDimension(logicalSize.width, logicalSize.height);
			for (int ia=angleMin;ia<angleMax && !abort;ia+=5) {
				SourceImage rot = this.longImage.getRotatedInstance(center, ia, ldiam);
				AtomMap atomMap = new AtomMap(quarkCode, ldiam,1);
				for (float tileSize=params.getMinRaster();tileSize<=params.getMaxRaster() && !abort;tileSize*=(float)1.06) {
					FPoint rasterDiam = new FPoint(tileSize,tileSize);
					buildIndexes(rot, rasterDiam, lowBitOffsets, highBitOffsets);
					atomMap.clear(ldiam);
					harvestAtoms2(atomMap, ldiam, (long[])rot.getSourceArray(),rasterDiam, lowBitOffsets, highBitOffsets,1,7);
					Vector<FPoint> allLocators = new Vector<FPoint>();
					ReedSolomonResult codeRes = MapAnalyser.getCodeContent(allLocators, quarkCode, rasterDiam, atomMap, 0, false);
					int errorLevel = codeRes.errors;
					byte[] binaryContent = codeRes.correctedData;
					// These are overwritten on every attempt, so a failed run leaves the last
					// tried map and image in result.
					result.setAtomMap(atomMap);
					result.setDecodedImage(rot);
					if (errorLevel>=0) {
						result.setCodeContentBytes(binaryContent);
						result.setAverageModuleSize(tileSize);
						// Locators were found in the rotated image; unrotate maps each one back,
						// in place, to unrotated coordinates.
						for (FPoint fp : allLocators) {
							FPoint loc = longImage.unrotate(center, ia, ldiam, fp.x, fp.y);
							fp.x = loc.x;
							fp.y = loc.y;
						}
						result.setLocators(allLocators);
						isRunning=false;
						abort=true;
					}
				}
			}
			isRunning=false;
		}
		
	}
	
	@Override
	public QuarkDecoderResult doDecoding(SourceImage image, IRect area) {
		QuarkDecoderResult result = new QuarkDecoderResult(image);
		buildColorTable();
		IntRgb24SourceImage rgb24 = (IntRgb24SourceImage)image;
		long[] longColors = new long[image.getLogicAreaSize()];
		// convert 24 Bits color to 18 bit color then to long
		int[] rgb18 = IntRgb24SourceImage.rgb24To18((int[])rgb24.getSourceArray());
		for (int ip=0;ip<longColors.length;ip++) {
			longColors[ip] = colorMap[rgb18[ip]];
		}
		SourceImage longImage = SourceImage.newImage(ImageType.LONG_8X7, image.getLogicSize(), longColors, 20.0f);
		((Long8x7SourceImage)longImage).setRgbSource(rgb24);
		// Seven workers split angles 0 to 84 into ranges of 12; with the step of 5 the first tries
		// 0, 5 and 10, and the last tries 72, 77 and 82.
		ThreadDecoder[] decoders = new ThreadDecoder[7];
		for (int it=0;it<7;it++) {
			decoders[it] = new ThreadDecoder(image,longImage, it*12, (it+1)*12);
			decoders[it].start();
		}
		int countFinished = 0;
		// Polls every millisecond, recounting finished workers on each pass; the first finished
		// worker with a successful result wins.
		while (countFinished<7) {
			countFinished=0;
			for (int it=0;it<7;it++) {
				if (decoders[it].isRunning==false) {
					countFinished++;
					if (decoders[it].result.isSuccessfull()) {
						for (int ir=0;ir<7;ir++) {
							decoders[ir].abort=true;
						}
						return decoders[it].result;
					}
				}
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				
			}
		}
		// If all seven finish without success, the first worker's result is returned, holding its
		// last attempt.
		return decoders[0].result;
	}

}
