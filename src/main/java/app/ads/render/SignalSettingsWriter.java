/*
 * Writes a SignalSettingsProto holding the stored enabled flag and level into a signal config
 * builder, replacing the settings that builder held.
 */
package app.ads.render;

public final class SignalSettingsWriter implements SignalConfigModifier {
    public final boolean enabled;
    public final int level;

    public SignalSettingsWriter(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    @Override
    public final void applyTo(SignalConfigProto.Builder configBuilder) {
        boolean enabled = this.enabled;
        int level = this.level;
        ProtoMessage.Builder builder = SignalSettingsProto.newBuilder();
        // Enabled is set only when it differs from the fresh builder's current value, while level
        // is always set.
        if (((SignalSettingsProto) builder.instance).getEnabled() != enabled) {
            if (builder.isBuilt) {
                builder.copyOnWrite();
                builder.isBuilt = false;
            }
            SignalSettingsProto.setEnabled((SignalSettingsProto) builder.instance, enabled);
        }
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        SignalSettingsProto.setLevel((SignalSettingsProto) builder.instance, level);
        SignalSettingsProto settings = (SignalSettingsProto) ((ProtoMessage) builder.build());
        // Like each mutation here, this first checks isBuilt and copies the instance, so a message
        // already built is not changed underneath those holding it.
        if (configBuilder.isBuilt) {
            configBuilder.copyOnWrite();
            configBuilder.isBuilt = false;
        }
        SignalConfigProto.setSettings(configBuilder.instance, settings);
    }
}
