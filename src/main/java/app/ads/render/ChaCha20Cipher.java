/*
 * ChaCha20 variant with a 12-byte nonce that fills the 16-word cipher state from the key words, a
 * block counter and three nonce words.
 */
package app.ads.render;

import java.security.InvalidKeyException;

public final class ChaCha20Cipher extends ChaChaCipherBase {
    @Override
    public final int getNonceSize() {
        return 12;
    }

    public ChaCha20Cipher(byte[] key, int initialCounter) throws InvalidKeyException {
        super(key, initialCounter);
    }

    // 16-word state: key setup, block counter at word 12, 96-bit nonce in words 13-15.
    @Override
    public final int[] createState(int[] nonce, int counter) {
        if (nonce.length == 3) {
            int[] state = new int[16];
            initializeState(state, keyWords);
            state[12] = counter;
            System.arraycopy(nonce, 0, state, 13, nonce.length);
            return state;
        }
        // Length counts 32-bit words, so shifting left by 5 reports bits: a 2-word nonce is
        // reported as 64-bit.
        throw new IllegalArgumentException(String.format("ChaCha20 uses 96-bit nonces, but got a %d-bit nonce", Integer.valueOf(nonce.length << 5)));
    }
}
