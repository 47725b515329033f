/*
 * Supplies authentication settings by extending a stored AuthenticationConfig with a rectangular
 * mask and a module colour choice. The numeric getters come from the base class. This class adds
 * the mixer and builds a per-pixel map of which pixels of a binary image may be compared, leaving
 * out every pixel inside the mask.
 */
package com.lorriria.ns.authentication;

import com.lorriria.ns.fingerprint.mixer.FingerprintMixer;
import com.lorriria.ns.fingerprint.mixer.XMixer;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.source.ModuleCheckerPixelsSource;
import com.lorriria.ns.model.AuthenticationConfig;

public class DefaultAuthenticatorConfiguration extends AuthenticationConfig implements AuthenticatorConfiguration {

    private final IntRectangle mask;
    private final ModulesToCheck modulesToCheck;

    /**
     * Passes the given config to the base-class constructor, which provides the inherited numeric
     * settings.
     */
    public DefaultAuthenticatorConfiguration(AuthenticationConfig authenticationConfig, IntRectangle mask, ModulesToCheck modulesToCheck) {
        super(authenticationConfig);
        this.mask = mask;
        this.modulesToCheck = modulesToCheck;
    }

    public IntRectangle getMask() {
        return mask;
    }

    /**
     * Each call builds a new XMixer, so callers never share one instance.
     */
    @Override
    public FingerprintMixer getMixer() {
        return new XMixer();
    }

    @Override
    public ModulesToCheck getModulesToCheck() {
        return this.modulesToCheck;
    }

    /**
     * Builds a checker the size of the image. Each pixel that lies outside the mask and matches
     * the chosen module colour is flagged as comparable; no other pixel is flagged. For example,
     * with BLACK and a mask over the top-left quarter, only black pixels in the other three
     * quarters are flagged.
     */
    @Override
    public ModuleCheckerPixelsSource getModuleChecker(final BinaryImage binaryImage) {
        ModuleCheckerPixelsSource checker = new ModuleCheckerPixelsSource(binaryImage.getWidth(), binaryImage.getHeight());

        switch (getModulesToCheck()) {
            case ALL:
                for (int y = 0; y < binaryImage.getHeight(); ++y) {
                    for (int x = 0; x < binaryImage.getWidth(); ++x) {
                        if (mask.isOutside(x, y))
                            checker.setIsComparable(x, y, true);
                    }
                }
                break;

            case BLACK:
                for (int y = 0; y < binaryImage.getHeight(); ++y) {
                    for (int x = 0; x < binaryImage.getWidth(); ++x) {
                        if (binaryImage.isBlack(x, y) && mask.isOutside(x, y))
                            checker.setIsComparable(x, y, true);
                    }
                }
                break;
            case WHITE:
                for (int y = 0; y < binaryImage.getHeight(); ++y) {
                    for (int x = 0; x < binaryImage.getWidth(); ++x) {
                        if (binaryImage.isWhite(x, y) && mask.isOutside(x, y))
                            checker.setIsComparable(x, y, true);
                    }
                }
                break;
            // The three enum constants are all handled above, so this branch is reached only for a
            // value outside them.
            default:
                return null;
        }

        return checker;
    }
}
