/*
 * Uploads and clears the offline signal database handed in as the transform input. It reads every
 * stored serialized signal, parses what it can, builds one summary proto with package name, device
 * model, request counters, the current time and the last successful request time, and logs it
 * together with a version proto and an upload event. It then records the newest successful signal
 * timestamp, deletes every stored signal and resets both request counters to zero. It always
 * returns null.
 */
package app.ads.render;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.client.internal.services.AdServices;
import app.client.log.AdLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class OfflineSignalUploader implements Transform {
    public final OfflineSignalStore signalSource;

    public OfflineSignalUploader(OfflineSignalStore signalSource) {
        this.signalSource = signalSource;
    }

    @Override
    public final Object apply(Object obj) {
        OfflineSignalStore store = this.signalSource;
        // The input object must be an open SQLiteDatabase, or the cast fails.
        SQLiteDatabase database = (SQLiteDatabase) obj;
        Objects.requireNonNull(store);
        ArrayList signals = new ArrayList();
        Cursor query = database.query("offline_signal_contents", new String[]{"serialized_proto_data"}, null, null, null, null, null);
        while (query.moveToNext()) {
            byte[] blob = query.getBlob(query.getColumnIndexOrThrow("serialized_proto_data"));
            try {
                // A row whose blob fails to parse is logged and skipped, so one corrupt row does
                // not stop the upload, yet it is still deleted at the end with the rest.
                signals.add(OfflineSignalsProto.Signal.parseFrom(blob));
            } catch (ProtoParseException e) {
                AdLog.logWarning("Unable to deserialize proto from offline signals database:");
                AdLog.logWarning(e.getMessage());
            }
        }
        query.close();
        ProtoMessage.Builder signalsBuilder = OfflineSignalsProto.newBuilder();
        String packageName = store.context.getPackageName();
        // Every setter below is guarded by this isBuilt check, which copies the instance before
        // mutating once a message has been built.
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setPackageName((OfflineSignalsProto) signalsBuilder.instance, packageName);
        String model = Build.MODEL;
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setModel((OfflineSignalsProto) signalsBuilder.instance, model);
        // Index 0 feeds the failed request count and index 1 the total request count.
        int failedRequestCount = AdHelpers.getStatisticCount(database, 0);
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setFailedRequestCount((OfflineSignalsProto) signalsBuilder.instance, failedRequestCount);
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setSignals((OfflineSignalsProto) signalsBuilder.instance, signals);
        int totalRequestCount = AdHelpers.getStatisticCount(database, 1);
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setTotalRequestCount((OfflineSignalsProto) signalsBuilder.instance, totalRequestCount);
        long timestamp = AdServices.clock.currentTimeMillis();
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setTimestamp((OfflineSignalsProto) signalsBuilder.instance, timestamp);
        // Index 2 is read as the last successful request time; an empty cursor leaves it at 0.
        Cursor lastRequestCursor = AdHelpers.queryStatistic(database, 2);
        long lastRequestTime = 0;
        if (lastRequestCursor.getCount() > 0) {
            lastRequestCursor.moveToNext();
            lastRequestTime = 0 + lastRequestCursor.getLong(lastRequestCursor.getColumnIndexOrThrow("value"));
        }
        lastRequestCursor.close();
        if (signalsBuilder.isBuilt) {
            signalsBuilder.copyOnWrite();
            signalsBuilder.isBuilt = false;
        }
        OfflineSignalsProto.setLastSuccessfulRequestTime((OfflineSignalsProto) signalsBuilder.instance, lastRequestTime);
        // The summary is built before the stored statistic is updated below, so it carries the
        // previous last successful time rather than the newest one from these signals.
        OfflineSignalsProto signalsProto = (OfflineSignalsProto) signalsBuilder.build();
        Iterator iterator = signals.iterator();
        long latestSuccessTime = 0;
        while (iterator.hasNext()) {
            OfflineSignalsProto.Signal signal = (OfflineSignalsProto.Signal) iterator.next();
            // Only ENUM_TRUE results count; for example timestamps 100 true, 250 false, 180 true
            // give 180.
            if (signal.getResult() == BooleanValue.ENUM_TRUE && signal.getTimestamp() > latestSuccessTime) {
                latestSuccessTime = signal.getTimestamp();
            }
        }
        // With no successful signal the stored last successful time is left unchanged.
        if (latestSuccessTime != 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("value", Long.valueOf(latestSuccessTime));
            database.update("offline_signal_statistics", contentValues, "statistic_name = 'last_successful_request_time'", null);
        }
        store.eventLogger.log(new OfflineSignalsLogEntry(signalsProto));
        ProtoMessage.Builder versionBuilder = VersionInfoProto.newBuilder();
        int major = store.versionInfo.major;
        if (versionBuilder.isBuilt) {
            versionBuilder.copyOnWrite();
            versionBuilder.isBuilt = false;
        }
        VersionInfoProto.setMajor((VersionInfoProto) versionBuilder.instance, major);
        int minor = store.versionInfo.minor;
        if (versionBuilder.isBuilt) {
            versionBuilder.copyOnWrite();
            versionBuilder.isBuilt = false;
        }
        VersionInfoProto.setMinor((VersionInfoProto) versionBuilder.instance, minor);
        // Mode is 0 for a default version info and 2 otherwise.
        int mode = 0;
        if (!store.versionInfo.isDefault) {
            mode = 2;
        }
        if (versionBuilder.isBuilt) {
            versionBuilder.copyOnWrite();
            versionBuilder.isBuilt = false;
        }
        VersionInfoProto.setMode((VersionInfoProto) versionBuilder.instance, mode);
        VersionInfoProto versionProto = (VersionInfoProto) versionBuilder.build();
        store.eventLogger.log(new VersionInfoLogEntry(versionProto));
        store.eventLogger.logEvent(AdEventType.OFFLINE_UPLOAD);
        // Clearing runs only after both protos and the event are logged; if logging throws, rows
        // and counters are left untouched.
        database.delete("offline_signal_contents", null, null);
        ContentValues failedValues = new ContentValues();
        failedValues.put("value", Integer.valueOf(0));
        // Both counters return to zero so the next upload counts only requests made after this
        // one.
        database.update("offline_signal_statistics", failedValues, "statistic_name = ?", new String[]{"failed_requests"});
        ContentValues totalValues = new ContentValues();
        totalValues.put("value", Integer.valueOf(0));
        database.update("offline_signal_statistics", totalValues, "statistic_name = ?", new String[]{"total_requests"});
        return null;
    }
}
