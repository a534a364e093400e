// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: a cloud row. The "cloud" lives in this
// process only: one table per class (one shared table for every BmobUser subclass), each row a copy of the object's
// fields by name, keyed by objectId. Every callback is posted to the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
    private String objectId;

    static final Map<Class<?>, Map<String, Map<String, Object>>> TABLES = new HashMap<>();

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** Stores each object as a new row with a new objectId (set on the object). */
    public void insertBatch(Context context, List<BmobObject> objects, final SaveListener listener) {
        synchronized (TABLES) {
            for (BmobObject object : objects) object.insertRow();
        }
        post(listener::onSuccess);
    }

    /** Writes the non-null fields of each object into its row; fails with 101 if any row is missing. */
    public void updateBatch(Context context, List<BmobObject> objects, final UpdateListener listener) {
        synchronized (TABLES) {
            for (final BmobObject object : objects) {
                if (object.row() == null) {
                    post(() -> listener.onFailure(101, "object not found for the objectId: " + object.getObjectId()));
                    return;
                }
            }
            for (BmobObject object : objects) object.updateRow();
        }
        post(listener::onSuccess);
    }

    public void update(Context context, final UpdateListener listener) {
        synchronized (TABLES) {
            if (row() == null) {
                post(() -> listener.onFailure(101, "object not found for the objectId: " + objectId));
                return;
            }
            updateRow();
        }
        post(listener::onSuccess);
    }

    public void delete(Context context, final DeleteListener listener) {
        boolean removed;
        synchronized (TABLES) {
            removed = objectId != null && table(getClass()).remove(objectId) != null;
        }
        if (removed) post(listener::onSuccess);
        else post(() -> listener.onFailure(101, "object not found for the objectId: " + objectId));
    }

    // ---- the in-process store ----

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Map<String, Map<String, Object>> table(Class<?> type) {
        Class<?> key = BmobUser.class.isAssignableFrom(type) ? BmobUser.class : type;
        Map<String, Map<String, Object>> table = TABLES.get(key);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(key, table);
        }
        return table;
    }

    Map<String, Object> row() {
        return objectId == null ? null : table(getClass()).get(objectId);
    }

    void insertRow() {
        objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        table(getClass()).put(objectId, toRow());
    }

    void updateRow() {
        Map<String, Object> row = row();
        for (Map.Entry<String, Object> e : toRow().entrySet()) {
            if (e.getValue() != null) row.put(e.getKey(), e.getValue());
        }
    }

    Map<String, Object> toRow() {
        Map<String, Object> row = new HashMap<>();
        try {
            for (Field f : fields(getClass())) row.put(f.getName(), f.get(this));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return row;
    }

    /** Copies the row's values into this object's fields of the same name (a user's password is not handed out). */
    void fillFrom(Map<String, Object> row) {
        try {
            for (Field f : fields(getClass())) {
                if (this instanceof BmobUser && f.getName().equals("password")) continue;
                if (row.containsKey(f.getName())) f.set(this, row.get(f.getName()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static <T> T fromRow(Map<String, Object> row, Class<T> type) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            ((BmobObject) object).fillFrom(row);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Copies of the rows of type whose fields equal every value in where (numbers compared by value). */
    static <T> List<T> find(Class<T> type, Map<String, Object> where) {
        List<T> found = new ArrayList<>();
        synchronized (TABLES) {
            for (Map<String, Object> row : table(type).values()) {
                boolean match = true;
                for (Map.Entry<String, Object> e : where.entrySet()) {
                    if (!row.containsKey(e.getKey()) || !same(row.get(e.getKey()), e.getValue())) match = false;
                }
                if (match) found.add(fromRow(row, type));
            }
        }
        return found;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
