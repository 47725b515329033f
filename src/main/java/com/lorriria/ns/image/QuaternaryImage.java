package com.lorriria.ns.image;

/**
 * The alphabet is composed of 4 colours: {BLACK, BLACK_MODULATED, WHITE, WHITE_MODULATED}
 * <p>
 * The proportions have to be about uniformly distributed over the alphabet (sic: "symbol set"). For black and white
 * equals is taken to mean being in that range (<25%, 75%)
 * <p>
 * The two modulated symbols are considered (for the purposes of {@link BinaryImage}) to be of the same polarity as
 * their corresponding unmodulated symbol.
 */
public interface QuaternaryImage extends BinaryImage {
    /**
     * Each state maps to its binary polarity, so modulated pixels read as their plain color
     * through BinaryImage.
     */
    enum PixelState {
        BLACK(PixelType.BLACK),
        BLACK_MODULATED(PixelType.BLACK),
        WHITE(PixelType.WHITE),
        WHITE_MODULATED(PixelType.WHITE);

        private final PixelType binaryType;

        private PixelState(PixelType binaryType) {
            this.binaryType = binaryType;
        }

        public PixelType binaryType() {
            return binaryType;
        }
    }

    boolean isWhiteModulated(int x, int y);

    boolean isBlackModulated(int x, int y);
}
