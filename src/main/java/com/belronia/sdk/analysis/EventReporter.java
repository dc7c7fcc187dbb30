/*
 * report writes one row per event and, when flush is set, queues upload on WorkerThreadHolder's
 * thread. upload then goes through each EventType in order, encrypting through EncryptionManager,
 * posting with HttpRequester.send and passing the outcome to ListenerHolder's AnalysisCallback.
 * The SQLiteOpenHelper is one static shared by report, clear and upload, created on first use. A
 * read, encryption or upload failure ends only that type's loop, and its rows stay stored.
 */
package com.belronia.sdk.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belronia.sdk.analysis.bean.EncryptionType;
import com.belronia.sdk.analysis.bean.EventType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores analytics events (SQLite, table events) and, when an event asks for a flush, uploads
 * everything stored on the worker thread: each event type as one encrypted batch posted to
 * Config2.apiUrl + UPLOAD_PATH. A batch is deleted only after the server accepted it, so a failed
 * upload stays stored for the next flush.
 */
public final class EventReporter {
    public static final String UPLOAD_PATH = "/publicLogController/uploadLog";
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Row limit of one query, so a posted batch holds at most 100 events; 250 stored events of one
     * type go out as 100, 100 and 50.
     */
    private static final int BATCH_SIZE = 100;
    static SQLiteOpenHelper store;

    public static void report(Context context, EventType type, JSONObject logInfo, boolean flush) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("content", logInfo.toString());
        database(context).insert("events", null, values);
        DeviceUtils.logDebug("[埋点]:" + type + " " + logInfo);
        if (flush) {
            // The flush is queued rather than run here, so report returns right after the insert;
            // upload sends every stored type, not just this one.
            WorkerThreadHolder.post(type, () -> upload(context));
        }
    }

    public static void clear(Context context) {
        database(context).delete("events", null, null);
    }

    /**
     * synchronized so that concurrent first calls create only one helper, which gets the
     * application context rather than the context passed in.
     */
    private static synchronized SQLiteDatabase database(Context context) {
        if (store == null) {
            store = new EventStore(context.getApplicationContext());
        }
        return store.getWritableDatabase();
    }

    private static void upload(Context context) {
        SQLiteDatabase db = database(context);
        for (EventType type : EventType.values()) {
            while (true) {
                JSONArray logs = new JSONArray();
                long lastId = 0;
                // Sorted by _id ascending and limited to BATCH_SIZE, so each pass takes this
                // type's oldest rows, and lastId ends as the largest _id read.
                try (Cursor cursor = db.query("events", new String[]{"_id", "content"}, "type=?",
                        new String[]{type.name()}, null, null, "_id", String.valueOf(BATCH_SIZE))) {
                    while (cursor.moveToNext()) {
                        lastId = cursor.getLong(0);
                        logs.put(new JSONObject(cursor.getString(1)));
                    }
                } catch (Exception e) {
                    DeviceUtils.logDebug("[读取埋点失败]:" + e);
                    break;
                }
                if (logs.length() == 0) {
                    break;
                }
                Encryptor encryptor = EncryptionManager.instance.encryptor;
                String data = encryptor.encrypt(logs.toString());
                if (data == null) {
                    // never sent in clear: kept until they can be encrypted
                    DeviceUtils.logDebug("[埋点加密失败]:" + type);
                    break;
                }
                HashMap params = DeviceInfoHelper.toParamMap();
                params.put("eventType", type.name());
                // The encryptor's class decides the label: a PlainEncryptor batch is marked
                // NO_ENCRYPTION, and any other encryptor's batch is marked DES3.
                params.put("encryptType", (encryptor instanceof PlainEncryptor ? EncryptionType.NO_ENCRYPTION : EncryptionType.DES3).name());
                boolean success;
                try {
                    // Only an HTTP 200 whose JSON body has code 100 counts as accepted; another
                    // status, an I/O error or an unparsable body is a failure.
                    success = new JSONObject(HttpRequester.send(params, Config2.apiUrl + UPLOAD_PATH, data)).optInt("code") == 100;
                } catch (Exception e) {
                    DeviceUtils.logDebug("[埋点上传失败]:" + e);
                    success = false;
                }
                if (ListenerHolder.instance != null && ListenerHolder.instance.listener != null) {
                    ListenerHolder.instance.listener.onUploaded(type, logs.length(), success);
                }
                if (!success) {
                    break;
                }
                // Deleting only up to lastId keeps rows that report inserted during the upload,
                // since AUTOINCREMENT gives them larger ids, and the next pass picks them up.
                db.delete("events", "type=? AND _id<=?", new String[]{type.name(), String.valueOf(lastId)});
            }
        }
    }

    private static final class EventStore extends SQLiteOpenHelper {
        EventStore(Context context) {
            super(context, "xj_analysis_events.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, content TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
