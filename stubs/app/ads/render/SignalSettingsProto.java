// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

public class SignalSettingsProto extends ProtoMessage {
    public boolean enabled;
    public int level;

    public static ProtoMessage.Builder newBuilder() {
        return new ProtoMessage.Builder(new SignalSettingsProto());
    }

    public boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(SignalSettingsProto proto, boolean value) {
        proto.enabled = value;
    }

    public static void setLevel(SignalSettingsProto proto, int value) {
        proto.level = value;
    }
}
