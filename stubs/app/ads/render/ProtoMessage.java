// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

/** A message of the ads protos; its builder edits instance until built. */
public abstract class ProtoMessage {
    public static class Builder {
        public ProtoMessage instance;
        public boolean isBuilt;

        public Builder(ProtoMessage instance) {
            this.instance = instance;
        }

        /** Stand-in: a built message is not copied. */
        public void copyOnWrite() {
            throw new UnsupportedOperationException("protos not available");
        }

        public ProtoMessage build() {
            isBuilt = true;
            return instance;
        }
    }
}
