// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

public class SignalConfigProto extends ProtoMessage {
    public SignalSettingsProto settings;

    public static class Builder extends ProtoMessage.Builder {
        public Builder() {
            super(new SignalConfigProto());
        }
    }

    public static void setSettings(ProtoMessage proto, SignalSettingsProto value) {
        ((SignalConfigProto) proto).settings = value;
    }
}
