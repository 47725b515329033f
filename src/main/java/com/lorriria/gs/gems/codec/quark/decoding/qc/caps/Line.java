/*
 * Represents a straight line as A·x + B·y + C = 0, with least-squares fitting from point sets,
 * conversion to slope forms, clipping to an image area, point distance and parallel offsets.
 * Fitting, clipping and offsetting choose between y = ax + b and x = cy + d according to which
 * coefficient dominates, so steep lines avoid huge slopes.
 */
package com.lorriria.gs.gems.codec.quark.decoding.qc.caps;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IPixel;
import com.lorriria.gs.gems.codec.quark.decoding.air.Segment;

import java.util.Vector;

public class Line {
	float _A;
	float _B;
	float _C;
	/**
	 * Cached sqrt(A²+B²), the divisor in distance.
	 */
	float hypotAB;
	public Line(float A, float B, float C) {
		_A = A;
		_B = B;
		_C = C;
		hypotAB = (float)Math.hypot(_A, _B);
	}
	/**
	 * y = ax + b
	 */
	static Line fromYequalsAxPlusB(float a, float b) {
		// Rewritten as a·x − y + b = 0.
		return new Line(a, -1.0f,b);
	}
	/**
	 * x = cy + d
	 */
	static Line fromXequalsCyPlusD(float c, float d) {
		// Rewritten as x − c·y − d = 0.
		return new Line(1.0f, -c,-d);
	}
	
	/**
	 * Dots pack x in the high 16 bits and y in the low 16 bits; y is regressed on x when x spreads
	 * more, else x on y. Example: (0,0),(2,2) gives xx = yy = xy = 2, so the else branch yields c
	 * = 1, d = 0, the line x = y. An empty vector gives NaN means.
	 */
	public static Line fromDotsCloud(Vector<Integer> dots) {
		double[] x = new double[dots.size()];
		double[] y = new double[dots.size()];
		double meanX=0;
		double meanY=0;
		int n = dots.size();
		for (int i=0;i<n;i++) {
			int dot = dots.elementAt(i);
			x[i]=dot>>16;
			y[i]=dot & 0xffff;
			meanX+=x[i];
			meanY+=y[i];
		}
		meanX/=n;
		meanY/=n;
		double xx=0;
		double yy=0;
		double xy=0;
		for (int i=0;i<n;i++) {
			xx+=((x[i]-meanX)*(x[i]-meanX));
			yy+=((y[i]-meanY)*(y[i]-meanY));
			xy+=((x[i]-meanX)*(y[i]-meanY));
		}
		if (Math.abs(xx)>Math.abs(yy)) {
			float a = (float) (xy/xx);
			float b = (float)(meanY-(xy/xx)*meanX);
			return fromYequalsAxPlusB(a, b);
		} else {
			float c = (float)(xy/yy);
			float d = (float)(meanX-(xy/yy)*meanY);
			return fromXequalsCyPlusD(c,d);
		}		
	}

	/**
	 * Divides by B, so this needs a line that is not vertical; getCyD likewise needs A nonzero.
	 */
	public float[] getAxB() {
		float a = -_A/_B;
		float b = -_C/_B;
		return new float[]{a,b};
	}
	public float[] getCyD() {
		float c = -_B/_A;
		float d = -_C/_A;
		return new float[]{c,d};
	}
	/**
	 * Mostly horizontal lines are evaluated at x = 0 and x = width−1, and each end is pulled back
	 * to y in [0, height−1]. Example: y = x − 5 in a 100×50 area gives (5,0) to (54,49). Other
	 * lines are handled the same way with x and y swapped.
	 */
	public Segment areaClip(int width, int height) {
		if (Math.abs(_A)<Math.abs(_B)) {
			float[] ab = getAxB();
			float a = ab[0];
			float b = ab[1];
			float xX=0;
			float xY=0;
			float xYend=0;
			float xXend=0;
			xY=a*xX+b;
			if (xY<0) {
				xX=(0-b)/a;
				xY=0;
			}
			if (xY>=height) {
				xY = height-1;
				xX = (xY-b)/a;
			}
			xXend = width-1;
			xYend = a*xXend+b;
			if (xYend<0) {
				xXend = (0-b)/a;
				xYend=0;
			}
			if (xYend>=height) {
				xYend=height-1;
				xXend = (xYend-b)/a;
			}
			return new Segment(new FPoint(xX, xY), new FPoint(xXend,xYend));
			
		} else {
			float[] cd = getCyD();
			float c = cd[0];
			float d = cd[1];
			float xX=0;
			float xY=0;
			float xYend=0;
			float xXend=0;
			xX=c*0+d;
			if (xX<0) {
				xY=(0-d)/c;
				xX=0;
			}
			if (xX>=width) {
				xX = width-1;
				xY = (xX-d)/c;
			}
			xYend = height-1;
			xXend = c*xYend+d;
			if (xXend<0) {
				xYend = (0-d)/c;
				xXend=0;
			}
			if (xXend>=width) {
				xXend=width-1;
				xYend = (xXend-d)/c;
			}
			return new Segment(new FPoint(xX, xY), new FPoint(xXend,xYend));
		}
	}
	
	public float distance(float x, float y) {
		return Math.abs((_A*x+_B*y+_C)/hypotAB);
	}
	
	public float distance(FPoint p) {
		return distance(p.x, p.y);
	}
	
	public float distance(IPixel p) {
		return distance(p.x, p.y);
	}
	
	/**
	 * theta equals −atan(a), so hypot(dX,dY) = |distance|·sqrt(1+a²), the intercept shift that
	 * moves the line |distance| perpendicularly. A positive distance raises b (or d). Example: a =
	 * 1, distance 2 gives b + 2.83.
	 */
	public Line parallel(float distance) {
		if (Math.abs(_A)<Math.abs(_B)) {
			float[] ab = getAxB();
			float a = ab[0];
			float b = ab[1];
			double theta = Math.atan2(1, a) - Math.PI*0.5;
			double dX = Math.tan(theta)*distance;
			double dY = distance;
			float resB;
			if (distance>0) {
				resB = (float)(b+Math.hypot(dX, dY));
			} else {
				resB = (float)(b-Math.hypot(dX, dY));
			}
			return fromYequalsAxPlusB(a, resB);
		} else {
			float[] cd = getCyD();
			float c = cd[0];
			float d = cd[1];
			double theta =Math.atan2(1, c) - Math.PI*0.5;
			double dY = Math.tan(theta)*distance;
			double dX = distance;
			float resD;
			if (distance>0) {
				resD = (float)(d+Math.hypot(dX, dY));
			} else {
				resD = (float)(d-Math.hypot(dX, dY));
			}
			return fromXequalsCyPlusD(c, resD);
		}
	}
	/**
	 * Helper to create a straight line equation from a cloud of dots stored in
	 * a vector
	 */
	public static Line fromDotsCloud2(Vector<IPixel> v) {
		double[] x = new double[v.size()];
		double[] y = new double[v.size()];
		double meanX=0;
		double meanY=0;
		int n = v.size();
		for (int i=0;i<n;i++) {
			IPixel pixel = v.elementAt(i);
			x[i]=pixel.x;
			y[i]=pixel.y;
			meanX+=x[i];
			meanY+=y[i];
		}
		meanX/=n;
		meanY/=n;
		double xx=0;
		double yy=0;
		double xy=0;
		for (int i=0;i<n;i++) {
			xx+=((x[i]-meanX)*(x[i]-meanX));
			yy+=((y[i]-meanY)*(y[i]-meanY));
			xy+=((x[i]-meanX)*(y[i]-meanY));
		}
		// When all points coincide, xx = yy = 0, so the else branch runs and c becomes NaN.
		if (Math.abs(xx)>Math.abs(yy)) {
			float a = (float) (xy/xx);
			float b = (float)(meanY-(xy/xx)*meanX);
			return fromYequalsAxPlusB(a, b);
		} else {
			float c = (float)(xy/yy);
			float d = (float)(meanX-(xy/yy)*meanY);
			return fromXequalsCyPlusD(c,d);
		}		
	}
}
