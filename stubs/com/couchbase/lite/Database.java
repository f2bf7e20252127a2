// Stand-in for Couchbase Lite: a database is the folder <directory>/<name>.cblite2 and each
// document one JSON file in it, so documents outlive the process. Every read goes to disk, so
// two Database objects on one folder see each other's writes; one lock per folder orders them.
// A batch runs its work under that lock and tells the listeners once afterwards; it is not
// rolled back when the work throws. Listeners are called on the thread that made the change.
package com.couchbase.lite;

import com.couchbase.lite.utils.Fn;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Database extends AbstractDatabase {
    private static final String EXTENSION = ".cblite2";
    private static final String DOC_SUFFIX = ".json";
    private static final Map<String, Object> LOCKS = new HashMap<>();

    final String name;
    private final File folder;
    private final Object lock;
    private final List<DatabaseChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> batchChanges = new ArrayList<>(); // guarded by lock
    private int batchDepth;                                       // guarded by lock
    private volatile boolean closed;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")) {
            throw new IllegalArgumentException("invalid database name: " + name);
        }
        if (config == null) throw new IllegalArgumentException("config is null");
        this.name = name;
        this.folder = new File(config.getDirectory(), name + EXTENSION);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new CouchbaseLiteException("cannot create database folder " + folder);
        }
        this.lock = lockFor(folder);
    }

    /** The saved document with this id, or null. */
    public Document getDocument(String id) {
        checkOpen();
        if (id == null) return null;
        synchronized (lock) {
            try {
                Document doc = read(fileFor(id));
                return (doc != null && doc.id.equals(id)) ? doc : null;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read document " + id + " of " + name, e);
            }
        }
    }

    /** Writes the document, replacing any saved one with the same id. */
    public void save(MutableDocument document) throws CouchbaseLiteException {
        checkOpen();
        if (document == null) throw new IllegalArgumentException("document is null");
        String id = document.getId();
        JSONObject json = new JSONObject();
        boolean batched;
        synchronized (lock) {
            try {
                json.put("id", id);
                json.put("properties", Values.toJson(document.data));
                write(fileFor(id), json.toString());
            } catch (IOException | JSONException e) {
                throw new CouchbaseLiteException("cannot save document " + id + " in " + name, e);
            }
            batched = noteChange(id);
        }
        if (!batched) notifyListeners(Collections.singletonList(id));
    }

    public void delete(Document document) throws CouchbaseLiteException {
        checkOpen();
        if (document == null) throw new IllegalArgumentException("document is null");
        String id = document.getId();
        boolean batched;
        synchronized (lock) {
            File file = fileFor(id);
            if (!file.isFile()) throw new CouchbaseLiteException("document " + id + " not found in " + name);
            // The file is removed outright, while Couchbase Lite keeps a deleted revision
            // (tombstone).
            if (!file.delete()) throw new CouchbaseLiteException("cannot delete document " + id + " in " + name);
            batched = noteChange(id);
        }
        if (!batched) notifyListeners(Collections.singletonList(id));
    }

    /** Runs the work at once on this thread; the listeners hear of its changes once, afterwards. */
    public void inBatch(Runnable work) throws CouchbaseLiteException {
        checkOpen();
        if (work == null) throw new IllegalArgumentException("work is null");
        List<String> changed = null;
        try {
            synchronized (lock) {
                batchDepth++;
                try {
                    work.run();
                } finally {
                    if (--batchDepth == 0) {
                        changed = new ArrayList<>(batchChanges);
                        batchChanges.clear();
                    }
                }
            }
        } finally {
            if (changed != null && !changed.isEmpty()) notifyListeners(changed);
        }
    }

    /**
     * Returns nothing and has no matching remove, while Couchbase Lite returns a ListenerToken for
     * removeChangeListener.
     */
    public void addChangeListener(DatabaseChangeListener listener) {
        checkOpen();
        if (listener == null) throw new IllegalArgumentException("listener is null");
        listeners.add(listener);
    }

    /** Closes this object only; the documents stay on disk. */
    public void close() throws CouchbaseLiteException {
        closed = true;
        listeners.clear();
    }

    /** Declared for the copied internals in db/callbacks; replication is not part of the stand-in. */
    public void resolveReplicationConflict(ConflictResolver resolver, String docId, Fn.Consumer<?> callback) {
        throw new UnsupportedOperationException("replication is not part of the Couchbase Lite stand-in");
    }

    /** Every saved document, ordered by id (for queries). */
    List<Document> allDocuments() throws CouchbaseLiteException {
        checkOpen();
        synchronized (lock) {
            File[] files = folder.listFiles();
            List<Document> docs = new ArrayList<>();
            if (files == null) throw new CouchbaseLiteException("cannot list database folder " + folder);
            for (File f : files) {
                if (!f.getName().endsWith(DOC_SUFFIX)) continue;
                try {
                    Document doc = read(f);
                    if (doc != null) docs.add(doc);
                } catch (IOException | JSONException e) {
                    throw new CouchbaseLiteException("cannot read " + f, e);
                }
            }
            Collections.sort(docs, (a, b) -> a.id.compareTo(b.id));
            return docs;
        }
    }

    private boolean noteChange(String id) {
        if (batchDepth == 0) return false;
        if (!batchChanges.contains(id)) batchChanges.add(id);
        return true;
    }

    private void notifyListeners(List<String> ids) {
        if (listeners.isEmpty()) return;
        DatabaseChange change = new DatabaseChange(name, ids);
        // Listeners run synchronously here, while Couchbase Lite delivers changes through an
        // executor, on Android the main thread by default.
        for (DatabaseChangeListener l : listeners) {
            try {
                l.changed(change);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("database " + name + " is closed");
    }

    private static Document read(File file) throws IOException, JSONException {
        if (!file.isFile()) return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject json = new JSONObject(text);
        @SuppressWarnings("unchecked")
        Map<String, Object> props = (Map<String, Object>) Values.fromJson(json.getJSONObject("properties"));
        return new Document(json.getString("id"), props);
    }

    private void write(File target, String text) throws IOException {
        File tmp = File.createTempFile("doc", ".tmp", folder);
        try {
            Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            try {
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            tmp.delete();
        }
    }

    /** File of a document: its URL-encoded id, or "%h" + SHA-1 of the id when that is too long. */
    private File fileFor(String id) {
        String base;
        try {
            base = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (base.length() > 150) base = "%h" + sha1(id); // URL-encoding never writes "%h"
        return new File(folder, base + DOC_SUFFIX);
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object lockFor(File folder) {
        String key = folder.getAbsoluteFile().toPath().normalize().toString();
        synchronized (LOCKS) {
            Object lock = LOCKS.get(key);
            if (lock == null) {
                lock = new Object();
                LOCKS.put(key, lock);
            }
            return lock;
        }
    }
}
