/*
 * Holds an x and y resolution in dots per inch or dots per centimeter. It converts between pixel
 * counts and physical lengths in inches, centimeters, millimeters or micrometers. Every conversion
 * goes through CONVERSION_FACTORS, selected by the index fields of ResolutionUnit and LengthUnit,
 * which gives how many length units one resolution unit spans. Instances are immutable: the
 * constructor replaces a too small value by 72 DPI on both axes and a null unit by DPI. Instance
 * methods fall back to millimeters and ROUND when given null units or rounding.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Resolution of an image along x and y, given in dots-per-inch or dots-per-centimeter,
 * with conversions between digital lengths (pixels) and physical lengths.
 */
public class ImageResolution {

    // --------------------------------------------------------------------------------
    // Public Types
    // --------------------------------------------------------------------------------

    public enum ResolutionUnit {
        DPI(0, "dots-per-inch"), DPCM(1, "dots-per-centimeter");

        /**
         * Row index into CONVERSION_FACTORS; it must match the row order there.
         */
        private final int index;
        private final String longName;

        ResolutionUnit(int index, String name) {
            this.index = index;
            this.longName = name;
        }

        public String longName() {
            return longName;
        }
    }

    public enum LengthUnit {
        Inch(0, "inch"), CM(1, "centimeter"), MM(2, "millimeter"), Mic(3, "micrometer");

        /**
         * Column index into CONVERSION_FACTORS, in the same order as its columns.
         */
        private final int index;
        private final String longName;

        LengthUnit(int index, String longName) {
            this.index = index;
            this.longName = longName;
        }

        public String longName() {
            return longName;
        }
    }

    public enum Rounding {
        FLOOR, CEIL, ROUND;

        /**
         * Converts a double to int in this mode; e.g. 5.5 gives 5 for FLOOR and 6 for CEIL and
         * ROUND.
         */
        public int valueOf(double value) {
            switch (this) {
            case FLOOR:
                return (int) Math.floor(value);
            case CEIL:
                return (int) Math.ceil(value);
            case ROUND:
                return (int) Math.round(value);
            }
            // Needed for the compiler; each of the three constants returns inside the switch.
            return (int) value;
        }
    }

    // --------------------------------------------------------------------------------
    // Public Tools & Conversions
    // --------------------------------------------------------------------------------

    /*
     * 1 inch     = 2.54  cm
     * 1 inch     = 25.4  mm
     * 1 inch     = 25400 mic
     */
    private static final float INCH_TO_CM = 2.54f;
    /**
     * Tolerance used by isSingleValue and equals when comparing resolution values.
     */
    private static final float RESOLUTION_PRECISION = 0.01f;

    /*
     * Rows: resolution unit (DPI, DPCM), columns: length unit (Inch, CM, MM, Mic)
     */
    private static final float[][] CONVERSION_FACTORS = { { 1.0f, INCH_TO_CM, 25.4f, 25400.0f },
            { 0.39370078f, 1.0f, 10.0f, 10000.0f } };

    private static final float DEFAULT_RESOLUTION = 72.0f;

    private static final ResolutionUnit DEFAULT_RESOLUTION_UNIT = ResolutionUnit.DPI;
    private static final LengthUnit DEFAULT_LENGTH_UNIT = LengthUnit.MM;
    private static final Rounding DEFAULT_ROUNDING = Rounding.ROUND;

    /**
     * Lower bound applied only by fromString, which returns null below it instead of falling back
     * to the default.
     */
    private static final float MIN_RESOLUTION = 0.5f;

    /* Core (static) resolution conversion method */
    private static final float resolutionToLengthFactorOf(ResolutionUnit resolutionUnit, LengthUnit lengthUnit) {
        // Example: (DPI, MM) gives 25.4, the number of millimeters in one inch.
        return CONVERSION_FACTORS[resolutionUnit.index][lengthUnit.index];
    }

    // --------------------------------------------------------------------------------
    // Implementation : Construction & Fields
    // --------------------------------------------------------------------------------

    private final float xResolution; // digital length per physical unit
    private final float yResolution;

    private final ResolutionUnit resolutionUnit;

    @JsonCreator
    public ImageResolution(@JsonProperty("x") float xRes, @JsonProperty("y") float yRes,
            @JsonProperty("unit") ResolutionUnit unit) {
        // If either axis is at or below 0.49, both axes become 72, so (300, 0) yields 72 x 72, not
        // 300 x 72.
        if (xRes <= 0.49f || yRes <= 0.49f) {
            xRes = DEFAULT_RESOLUTION;
            yRes = DEFAULT_RESOLUTION;
        }
        if (unit == null) {
            unit = DEFAULT_RESOLUTION_UNIT;
        }

        this.xResolution = xRes;
        this.yResolution = yRes;
        this.resolutionUnit = unit;
    }

    public static ImageResolution fromString(String str) {
        final ResolutionUnit defaultUnit = DEFAULT_RESOLUTION_UNIT;
        try {
            // Three tokens are x, y and unit name; two tokens are either x and y or a square value
            // and unit; one token is a square value. Unit names must match the constant names
            // exactly, e.g. "300 DPCM" gives 300 x 300 DPCM.
            String[] dims = str.trim().split("[\t ]+");
            ImageResolution resolution = null;
            float w, h;
            ResolutionUnit unit = defaultUnit;
            try {
                if (dims.length > 2) {
                    w = Float.parseFloat(dims[0]);
                    h = Float.parseFloat(dims[1]);
                    unit = ResolutionUnit.valueOf(dims[2]);
                } else if (dims.length > 1) {
                    try {
                        // Assigning w here satisfies definite assignment; if the second token is
                        // not a number, the catch reparses the first as a square value and reads
                        // the second as the unit.
                        w = h = Float.parseFloat(dims[0]);
                        h = Float.parseFloat(dims[1]);
                    } catch (Exception e) {
                        w = Float.parseFloat(dims[0]);
                        h = w;
                        unit = ResolutionUnit.valueOf(dims[1]);
                    }
                } else {
                    w = h = Float.parseFloat(dims[0]);
                }
            } catch (Exception parseException) {
                parseException.printStackTrace();
                return null;
            }
            // Values below MIN_RESOLUTION yield null; an empty or null string also ends in null
            // through the catch blocks.
            if (w >= MIN_RESOLUTION && h >= MIN_RESOLUTION) {
                resolution = new ImageResolution(w, h, unit);
            }
            return resolution;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** INVARIANT: (xRes,yRes) must have same unit */
    public ImageResolution(float xRes, float yRes) {
        this(xRes, yRes, DEFAULT_RESOLUTION_UNIT);
    }

    /** Square resolution */
    public ImageResolution(float v, ResolutionUnit unit) {
        this(v, v, unit);
    }

    public ImageResolution(float v) {
        this(v, v, DEFAULT_RESOLUTION_UNIT);
    }

    /** Copy constructor */
    public ImageResolution(ImageResolution other) {
        this(other.xResolution, other.yResolution, other.resolutionUnit);
    }

    // --------------------------------------------------------------------------------
    // Implementation : Methods
    // --------------------------------------------------------------------------------

    public float getXResolution() {
        return xResolution;
    }

    public float getYResolution() {
        return yResolution;
    }

    public ResolutionUnit getResolutionUnit() {
        return resolutionUnit;
    }

    public ImageResolution getResolution(ResolutionUnit destUnit) {
        final ResolutionUnit sourceUnit = resolutionUnit;
        if (sourceUnit == destUnit) {
            // Returns a new equal instance rather than this one.
            return new ImageResolution(xResolution, yResolution, sourceUnit);
        }
        // Ratio of the centimeter factors: DPI to DPCM gives 1 / 2.54, so 300 DPI becomes about
        // 118.11 DPCM, and DPCM to DPI gives 2.54.
        final float f = resolutionToLengthFactorOf(destUnit, LengthUnit.CM)
                / resolutionToLengthFactorOf(sourceUnit, LengthUnit.CM);
        return new ImageResolution(xResolution * f, f * yResolution, destUnit);
    }

    /** "Square" if it uses only a single resolution value */
    public boolean isSingleValue() {
        // True when the axes differ by less than 0.01, e.g. 300 and 300.005.
        return Math.abs(yResolution - xResolution) < RESOLUTION_PRECISION;
    }

    public float getResolutionAsSingleValue() {
        if (!isSingleValue()) {
            throw new RuntimeException(
                    "cannot get resolution as single value: " + xResolution + " x " + yResolution + " " + resolutionUnit
                            + " w.r. to precision: " + RESOLUTION_PRECISION + ")");
        }
        // Mean of the two axes, which are within the precision of each other here.
        return 0.5f * (xResolution + yResolution);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ImageResolution) {
            final ImageResolution res = (ImageResolution) obj;
            final ResolutionUnit resolutionUnitTmp = this.resolutionUnit;
            final ImageResolution res1;
            // Converts the other resolution into this unit first, so 254 DPI equals 100 DPCM
            // within the 0.01 tolerance on each axis.
            if (resolutionUnitTmp != res.resolutionUnit) {
                res1 = res.getResolution(resolutionUnitTmp);
            } else {
                res1 = res;
            }
            return Math.abs(res1.xResolution - xResolution) < RESOLUTION_PRECISION
                    && Math.abs(res1.yResolution - yResolution) < RESOLUTION_PRECISION;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int hash = Float.floatToIntBits(xResolution);
        return (hash * 29 + Float.floatToIntBits(yResolution));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('(');
        sb.append(xResolution);
        sb.append(" x ");
        sb.append(yResolution);
        sb.append(' ');
        sb.append(resolutionUnit);
        sb.append(')');
        return sb.toString();
    }

    /**
     * A null lengthUnit means millimeters.
     */
    public float physicalXLengthOf(int digitalLength, LengthUnit lengthUnit) {
        return physicalLengthOf(digitalLength, xResolution, resolutionUnit,
                lengthUnit == null ? DEFAULT_LENGTH_UNIT : lengthUnit);
    }

    public float physicalYLengthOf(int digitalLength, LengthUnit lengthUnit) {
        return physicalLengthOf(digitalLength, yResolution, resolutionUnit,
                lengthUnit == null ? DEFAULT_LENGTH_UNIT : lengthUnit);
    }

    public FloatDimension physicalSizeOf(IntDimension digitalSize, LengthUnit lengthUnit) {
        return new FloatDimension(
                physicalXLengthOf(digitalSize.getWidth(), lengthUnit),
                physicalYLengthOf(digitalSize.getHeight(), lengthUnit)
        );
    }

    /**
     * Physical size of one pixel, e.g. 25.4 / 300 ≈ 0.0847 mm at 300 DPI.
     */
    public float physicalPointWidthOf(LengthUnit lengthUnit) {
        return physicalXLengthOf(1, lengthUnit);
    }

    public float physicalPointHeightOf(LengthUnit lengthUnit) {
        return physicalYLengthOf(1, lengthUnit);
    }

    public FloatDimension physicalPointSizeOf(LengthUnit lengthUnit) {
        return physicalSizeOf(new IntDimension(1, 1), lengthUnit);
    }

    public int digitalXLengthOf(float physicalLength, LengthUnit lengthUnit, Rounding rounding) {
        // A null lengthUnit means millimeters and a null rounding means ROUND.
        return digitalLengthOf(physicalLength, lengthUnit == null ? DEFAULT_LENGTH_UNIT : lengthUnit, xResolution,
                resolutionUnit, rounding == null ? DEFAULT_ROUNDING : rounding);
    }

    public int digitalYLengthOf(float physicalLength, LengthUnit lengthUnit, Rounding rounding) {
        return digitalLengthOf(physicalLength, lengthUnit == null ? DEFAULT_LENGTH_UNIT : lengthUnit, yResolution,
                resolutionUnit, rounding == null ? DEFAULT_ROUNDING : rounding);
    }

    public IntDimension digitalSizeOf(FloatDimension physicalSize, LengthUnit lengthUnit, Rounding rounding) {
        return new IntDimension(
                digitalXLengthOf(physicalSize.getWidth(), lengthUnit, rounding),
                digitalYLengthOf(physicalSize.getHeight(), lengthUnit, rounding)
        );
    }

    /**
     * Computes the number of digital units covering one module, from the physical width
     * of a symbol in some length unit and its width in modules.
     */
    public IntDimension moduleDigitalSizeOf(float symbolWidth, LengthUnit lengthUnit, int symbolModuleWidth,
            Rounding rounding) {
        // Physical size of one module; e.g. a 10 mm symbol 20 modules wide gives 0.5 mm.
        float moduleSiz = symbolWidth / ((float) symbolModuleWidth);
        float factor = (yResolution / xResolution);
        int x, y;
        // The lower-resolution axis is computed from the physical size and the other is scaled by
        // the ratio, so the module keeps its physical shape. E.g. 600 x 300 DPI with 0.5 mm
        // modules: factor 0.5, y = round(300 * 0.5 / 25.4) = 6, x = round(6 / 0.5) = 12.
        if (factor > 1) {
            x = digitalXLengthOf(moduleSiz, lengthUnit, rounding);
            y = Math.round(factor * x);
        } else {
            y = digitalYLengthOf(moduleSiz, lengthUnit, rounding);
            x = Math.round(y / factor);
        }
        // Throws when rounding leaves an axis below one pixel, as with a module much smaller than
        // one dot.
        if (x < 1 || y < 1) {
            throw new RuntimeException("got negative or null module digital size: " + x + " x " + y
                    + " for symbol width: " + symbolWidth + " " + lengthUnit + ", with resolution: " + this);
        }
        return new IntDimension(x, y);
    }

    public final static float physicalLengthOf(int digitalLength, float resolution, ResolutionUnit resolutionUnit,
            LengthUnit lengthUnit) {
        // Physical length is factor * pixels / resolution; 600 pixels at 300 DPI in MM is 25.4 *
        // 600 / 300 = 50.8.
        return resolutionToLengthFactorOf(resolutionUnit, lengthUnit) * ((float) digitalLength) / resolution;
    }

    public final static int digitalLengthOf(float physicalLength, LengthUnit lengthUnit, float resolution,
            ResolutionUnit resolutionUnit, Rounding rounding) {
        // Inverse of physicalLengthOf before rounding: 50.8 mm at 300 DPI gives 300 * 50.8 / 25.4
        // = 600; the product is formed in float and only then widened to double.
        return rounding
                .valueOf(((double) (resolution * physicalLength)) / resolutionToLengthFactorOf(resolutionUnit, lengthUnit));
    }
}
