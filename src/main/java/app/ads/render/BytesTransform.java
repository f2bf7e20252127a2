/*
 * Maps a byte array slice, given by offset and length, to bytes.
 */
package app.ads.render;

public interface BytesTransform {
    byte[] transform(byte[] input, int offset, int length);
}
