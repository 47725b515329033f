package com.lorriria.ns.reports;

import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
/**
 * Stores all data that are relevant to the decoding of an image.
 * 
 * 
 */
public final class DecodingReport {

	private Code2D code = null;
	private FloatPoint[] resultPoints = null;
	private MonochromeImage decodedMonochromeImage;
	private SourceImage rgbImage;
	private String channelName = "";
	private String decoderName = "";

	private float moduleSize = 0;
	private float[] linearSamplingCoordinates = null;
	private int errors = 0;
	private float score = 0;

	private BinaryImage readMatrix = null;

	private int decodedWidth = 0;
	private int decodedHeight = 0;

	private Map<String, String> diagnostic;

	int[] quarkFiltersInfo;

	public void setCode(Code2D code) {
		this.code = code;
	}

	public Code2D getCode() {
		return code;
	}

	public FloatPoint[] getResultPoints() {
		return resultPoints;
	}

	public void setResultPoints(FloatPoint[] resultPoints) {
		this.resultPoints = resultPoints;
	}

	public void setModuleSize(float moduleSize) {
		this.moduleSize = moduleSize;
	}

	public float getModuleSize() {
		return moduleSize;
	}

	/**
	 * sets the coordinates used for sampling, in a linear array with coordinate (x,y) for bit (i,j) at
	 * (2*(i*decodedWidth+j))
	 * 
	 * @param linearSamplingCoordinates
	 *            the coordinate list
	 */
	public void setLinearSamplingCoordinates(float[] linearSamplingCoordinates) {
		this.linearSamplingCoordinates = linearSamplingCoordinates;
	}

	/**
	 * returns the coordinates used for sampling, in a linear array with coordinate (x,y) for bit (i,j) at
	 * (2*(i*decodedWidth+j))
	 * 
	 * @return the array of coordinates
	 */
	public float[] getLinearSamplingCoordinates() {
		return linearSamplingCoordinates;
	}

	public void setErrors(int errors) {
		this.errors = errors;
	}

	public int getErrors() {
		return errors;
	}

	/**
	 * Decoder-specific quality score of the decoding (the artwork decoder's match score).
	 */
	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setReadMatrix(BinaryImage readMatrix) {
		this.readMatrix = readMatrix;
	}

	public BinaryImage getReadMatrix() {
		return readMatrix;
	}

	public int getDecodedWidth() {
		return decodedWidth;
	}

	public int getDecodedHeight() {
		return decodedHeight;
	}

	public void setDecodedSize(int decodedWidth, int decodedHeight) {
		this.decodedWidth = decodedWidth;
		this.decodedHeight = decodedHeight;

	}

	public void setDecodedMonochromeImage(MonochromeImage decodedMonochromeImage, String channelName) {
		this.decodedMonochromeImage = decodedMonochromeImage;
		this.channelName = channelName;
	}

	public void setDecodedRGBImage(SourceImage rgbImage) {
		this.rgbImage = rgbImage;
	}

	public MonochromeImage getDecodedMonochromeImage() {
		return decodedMonochromeImage;
	}

	public String getDecodedChannelName() {
		return channelName;
	}

	public SourceImage getDecodedRGBImage() {
		return rgbImage;
	}

	public String getDecoderName() {
		return decoderName;
	}

	public void setDecoderName(String decoderName) {
		this.decoderName = decoderName;
	}

	/**
	 * The map is created on first use; a repeated key replaces the earlier value.
	 */
	public void addDiagnostic(String key, String value) {
		ensureNonNullDiagnostic();
		diagnostic.put(key, value);

	}

	public Map<String, String> getDiagnostic() {
		ensureNonNullDiagnostic();
		// Callers get a read-only view that still reflects later additions.
		return Collections.unmodifiableMap(diagnostic);
	}

	public void setQuarkFiltersInfo(int[] quarkFiltersInfo) {
		this.quarkFiltersInfo = quarkFiltersInfo;
	}

	public int[] getQuarkFiltersInfo() {
		return quarkFiltersInfo;
	}

	protected void ensureNonNullDiagnostic() {
		// Lazy creation lets reports without diagnostics avoid allocating a map.
		if (diagnostic == null)
			diagnostic = new HashMap<String, String>();
	}

	/**
	 * Returns the coordinates [x, y] of the center of the top left corner of the point matrix after sampling all the
	 * elements
	 * 
	 * @return the coordinates of the corner
	 */
	public float[] getXYTopLeftCorner() {
		if (linearSamplingCoordinates == null)
			return null;
		// Assumes the array holds at least one coordinate pair; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return new float[] {
			linearSamplingCoordinates[0], linearSamplingCoordinates[1]
		};
	}

	/**
	 * Returns the coordinates [x, y] of the center of the top right corner of the point matrix after sampling all the
	 * elements
	 * 
	 * @return the coordinates of the corner
	 */
	public float[] getXYTopRightCorner() {
		if (linearSamplingCoordinates == null)
			return null;
		// Index of bit (0, decodedWidth-1) in the row-major layout; for a width of 10 this is 18,
		// giving x at 18 and y at 19.
		int xy = 2 * (decodedWidth - 1);
		return new float[] {
			linearSamplingCoordinates[xy], linearSamplingCoordinates[xy + 1]
		};
	}

	/**
	 * Returns the coordinates [x, y] of the center of the bottom left corner of the point matrix after sampling all the
	 * elements
	 * 
	 * @return the coordinates of the corner
	 */
	public float[] getXYBottomLeftCorner() {
		if (linearSamplingCoordinates == null)
			return null;
		// Index of bit (decodedHeight-1, 0); for a 10 by 8 matrix this is 2*7*10 = 140.
		int xy = 2 * (decodedHeight - 1) * decodedWidth;
		return new float[] {
			linearSamplingCoordinates[xy], linearSamplingCoordinates[xy + 1]
		};
	}

	/**
	 * Returns the coordinates [x, y] of the center of the bottom right corner of the point matrix after sampling all
	 * the elements
	 * 
	 * @return the coordinates of the corner
	 */
	public float[] getXYBottomRightCorner() {
		if (linearSamplingCoordinates == null)
			return null;
		int i = decodedHeight - 1;
		int j = decodedWidth - 1;
		// Index of the last bit; for a 10 by 8 matrix this is (7*10+9)*2 = 158, so the array needs
		// at least 160 entries.
		int xy = (i * decodedWidth + j) * 2;
		return new float[] {
			linearSamplingCoordinates[xy], linearSamplingCoordinates[xy + 1]
		};
	}

	/**
	 * Returns 100 when all four sides have the same per-module pitch, and less as they diverge;
	 * the value can drop below zero for strong distortion.
	 */
	public float getLinearityPercent() {
		try {
			float[] topleftXY = getXYTopLeftCorner();
			float[] toprightXY = getXYTopRightCorner();
			float[] bottomleftXY = getXYBottomLeftCorner();
			float[] bottomrightXY = getXYBottomRightCorner();

			// Each side's length is divided by its number of module steps to give a per-module
			// pitch, so the four values are comparable even when width and height differ.
			float topMm = (float) Math.hypot(topleftXY[0] - toprightXY[0], topleftXY[1] - toprightXY[1]) / (decodedWidth - 1);
			float bottomMm = (float) Math.hypot(bottomleftXY[0] - bottomrightXY[0], bottomleftXY[1] - bottomrightXY[1]) / (decodedWidth - 1);
			float leftMm = (float) Math.hypot(topleftXY[0] - bottomleftXY[0], topleftXY[1] - bottomleftXY[1]) / (decodedHeight - 1);
			float rightMm = (float) Math.hypot(toprightXY[0] - bottomrightXY[0], toprightXY[1] - bottomrightXY[1]) / (decodedHeight - 1);

			float min = Math.min(Math.min(Math.min(topMm, bottomMm), leftMm), rightMm);
			float max = Math.max(Math.max(Math.max(topMm, bottomMm), leftMm), rightMm);
			// Relative spread between the longest and shortest pitch; pitches of 1.0 and 1.05 give
			// 0.05, hence 95 percent.
			float varLength = max / min - 1;
			return 100 - (varLength * 100);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * gives the coordinates of the region in the original image that contains this code.
	 * 
	 * @return an array [x, y, xMax, yMax]
	 */
	public int[] getCodeRoi() {
		// Unlike getLinearityPercent, this throws NullPointerException when no sampling
		// coordinates are set.
		int[] result = new int[4];

		float[] topleftXY = getXYTopLeftCorner();
		float[] toprightXY = getXYTopRightCorner();
		float[] bottomleftXY = getXYBottomLeftCorner();
		float[] bottomrightXY = getXYBottomRightCorner();

		// Casting to int truncates toward zero, so fractional corner positions are cut down, not
		// rounded.
		int xmin = (int) Math.min(Math.min(Math.min(topleftXY[0], toprightXY[0]), bottomleftXY[0]), bottomrightXY[0]);
		int xMax = (int) Math.max(Math.max(Math.max(topleftXY[0], toprightXY[0]), bottomleftXY[0]), bottomrightXY[0]);
		int ymin = (int) Math.min(Math.min(Math.min(topleftXY[1], toprightXY[1]), bottomleftXY[1]), bottomrightXY[1]);
		int yMax = (int) Math.max(Math.max(Math.max(topleftXY[1], toprightXY[1]), bottomleftXY[1]), bottomrightXY[1]);

		result[0] = xmin;
		result[1] = ymin;
		result[2] = xMax;
		result[3] = yMax;
		return result;
	}

	public IntRectangle getSymbolRectangle() {
		int[] result = getCodeRoi();
		int minx = result[0];
		int miny = result[1];
		int maxx = result[2];
		int maxy = result[3];
		// Width and height are max minus min, so the rectangle excludes the far corner centre
		// pixel by one.
		return new IntRectangle(minx, miny, maxx - minx, maxy - miny);
	}
}
