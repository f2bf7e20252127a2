// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

public class VersionInfoProto extends ProtoMessage {
    public int major;
    public int minor;
    public int mode;

    public static ProtoMessage.Builder newBuilder() {
        return new ProtoMessage.Builder(new VersionInfoProto());
    }

    public static void setMajor(VersionInfoProto proto, int value) {
        proto.major = value;
    }

    public static void setMinor(VersionInfoProto proto, int value) {
        proto.minor = value;
    }

    public static void setMode(VersionInfoProto proto, int value) {
        proto.mode = value;
    }
}
