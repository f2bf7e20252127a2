// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import java.util.List;

public class OfflineSignalsProto extends ProtoMessage {
    public String packageName;
    public String model;
    public int failedRequestCount;
    public int totalRequestCount;
    public List signals;
    public long timestamp;
    public long lastSuccessfulRequestTime;

    public static class Signal {
        public BooleanValue result;
        public long timestamp;

        /** Stand-in: no proto is parsed. */
        public static Signal parseFrom(byte[] data) throws ProtoParseException {
            throw new ProtoParseException("protos not available");
        }

        public BooleanValue getResult() {
            return result;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public static ProtoMessage.Builder newBuilder() {
        return new ProtoMessage.Builder(new OfflineSignalsProto());
    }

    public static void setPackageName(OfflineSignalsProto proto, String value) {
        proto.packageName = value;
    }

    public static void setModel(OfflineSignalsProto proto, String value) {
        proto.model = value;
    }

    public static void setFailedRequestCount(OfflineSignalsProto proto, int value) {
        proto.failedRequestCount = value;
    }

    public static void setSignals(OfflineSignalsProto proto, List value) {
        proto.signals = value;
    }

    public static void setTotalRequestCount(OfflineSignalsProto proto, int value) {
        proto.totalRequestCount = value;
    }

    public static void setTimestamp(OfflineSignalsProto proto, long value) {
        proto.timestamp = value;
    }

    public static void setLastSuccessfulRequestTime(OfflineSignalsProto proto, long value) {
        proto.lastSuccessfulRequestTime = value;
    }
}
