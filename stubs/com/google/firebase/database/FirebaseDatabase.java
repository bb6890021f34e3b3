/*
 * Stand-in for Firebase Realtime Database, which is not served here: a real tree in memory, one per
 * start of the app, that begins as the JSON file named by the setting (system property)
 * firebase.database.file, stubs/sample/database.json by default. Listeners are called on the main
 * thread after the call that adds them returns, and value listeners again after every change at,
 * above or under their path until they are removed; children come in Firebase's key order.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Keys that are 32-bit integers come first, in numeric order, then the others as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInteger(a), y = asInteger(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private static Application app;

    // The whole tree stands under the key "" of top, so that the root can be written as any node.
    private final TreeMap<String, Object> top = new TreeMap<>(KEY_ORDER);
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || app != current) {
            instance = new FirebaseDatabase();
            app = current;
        }
        return instance;
    }

    private FirebaseDatabase() {
        File file = new File(System.getProperty("firebase.database.file", "stubs/sample/database.json"));
        try {
            if (file.isFile()) {
                write("", new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void write(String path, Object value) {
        TreeMap<String, Object> parent = top;
        String key = "";
        for (String k : keys(path)) {
            if (!(parent.get(key) instanceof TreeMap)) parent.put(key, new TreeMap<String, Object>(KEY_ORDER));
            parent = (TreeMap<String, Object>) parent.get(key);
            key = k;
        }
        Object node = normalize(value);
        if (node == null) parent.remove(key); else parent.put(key, node);
        prune(top);
        for (Object[] listener : new ArrayList<>(listeners)) {
            String p = (String) listener[0];
            if (p.isEmpty() || path.isEmpty() || p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/")) {
                deliver(p, (ValueEventListener) listener[1]);
            }
        }
    }

    void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Object[]> it = listeners.iterator(); it.hasNext(); ) {
            Object[] entry = it.next();
            if (entry[0].equals(path) && entry[1] == listener) it.remove();
        }
    }

    private void deliver(String path, final ValueEventListener listener) {
        DataSnapshot live = new DataSnapshot(null, top.get("")).child(path);
        final DataSnapshot snapshot = new DataSnapshot(live.getKey(), copy(live.getValue()));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) if (!k.isEmpty()) keys.add(k);
        return keys;
    }

    private static Integer asInteger(String key) {
        try {
            return key.matches("-?(0|[1-9][0-9]*)") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Maps and JSON objects become nodes; a null or an empty node stores nothing.
    private static Object normalize(Object value) {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, ((JSONObject) value).opt(k));
            }
            value = map;
        }
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) node.put(String.valueOf(e.getKey()), child);
        }
        return node.isEmpty() ? null : node;
    }

    private static boolean prune(TreeMap<String, Object> node) {
        for (Iterator<Object> it = node.values().iterator(); it.hasNext(); ) {
            Object child = it.next();
            if (child instanceof TreeMap && prune((TreeMap<String, Object>) child)) it.remove();
        }
        return node.isEmpty();
    }

    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) copy.put(e.getKey(), copy(e.getValue()));
        return copy;
    }
}
