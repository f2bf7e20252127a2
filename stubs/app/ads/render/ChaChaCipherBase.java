// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import java.security.InvalidKeyException;

public abstract class ChaChaCipherBase {
    /** The key as 32-bit words; the stand-in keeps none. */
    public final int[] keyWords;

    public ChaChaCipherBase(byte[] key, int initialCounter) throws InvalidKeyException {
        keyWords = new int[0];
    }

    public abstract int getNonceSize();

    public abstract int[] createState(int[] nonce, int counter);

    /** Stand-in: no cipher is built here. */
    public static void initializeState(int[] state, int[] key) {
        throw new UnsupportedOperationException("cipher not available");
    }
}
