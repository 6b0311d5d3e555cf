/*
 * Stand-in for LitePal (org.litepal): not the real library. Maps models to SQLite tables for the
 * other stand-in classes, only as far as this project needs.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A model class maps to the table named after its lower-cased simple name, with an auto id column
 * "id" and one column per non-static, non-transient field of a supported type (its own and those of
 * its superclasses below LitePalSupport), named like the field. Booleans and dates are stored as
 * integers (0/1, milliseconds). Conditions are LitePal's: the clause first, then its ? values.
 */
public class DataHandler {

    private static final String TAG = "LitePal";
    private static final String ID = "id";
    private static final Map<Class<?>, List<Field>> sColumns = new ConcurrentHashMap<>();

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = sColumns.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                 c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // A char field gets no column in this stub, though LitePal maps char fields
                    // too.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null || ID.equalsIgnoreCase(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            sColumns.put(modelClass, fields);
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
                || t == Date.class) {
            return "integer";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        } else if (t == String.class) {
            return "text";
        } else if (t == byte[].class) {
            return "blob";
        }
        return null;
    }

    /**
     * Creates the missing tables and adds the missing columns of the given models. Existing columns
     * and rows are kept.
     */
    public static void syncTables(SQLiteDatabase db, List<Class<?>> models) {
        for (Class<?> model : models) {
            String table = tableName(model);
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                int nameIndex = c.getColumnIndexOrThrow("name");
                while (c.moveToNext()) {
                    existing.add(c.getString(nameIndex).toLowerCase(Locale.ROOT));
                }
            }
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + table
                        + " (" + ID + " integer primary key autoincrement");
                for (Field f : columns(model)) {
                    sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                }
                db.execSQL(sql.append(')').toString());
                Log.d(TAG, "created table " + table);
            } else {
                // Columns of fields taken out of a model, and tables of models taken out of
                // litepal.xml, are kept by this stub, whereas LitePal's upgrade drops them.
                for (Field f : columns(model)) {
                    if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                        Log.d(TAG, "added column " + table + "." + f.getName());
                    }
                }
            }
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Rows of the model's table as new objects. columns null means every mapped column; the id is
     * always read, so the objects can be updated or deleted later.
     */
    public static <T> List<T> query(SQLiteDatabase db, Class<T> modelClass, String[] columns,
                                    String[] conditions, String orderBy, String limit) {
        Map<String, Field> byName = new HashMap<>();
        for (Field f : columns(modelClass)) {
            byName.put(f.getName().toLowerCase(Locale.ROOT), f);
        }
        Set<String> wanted = new LinkedHashSet<>();
        wanted.add(ID);
        if (columns == null) {
            for (Field f : columns(modelClass)) {
                wanted.add(f.getName());
            }
        } else {
            for (String part : columns) {
                for (String name : part.split(",")) {
                    if (!name.trim().isEmpty()) {
                        wanted.add(name.trim());
                    }
                }
            }
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(tableName(modelClass), wanted.toArray(new String[0]), clause(conditions),
                args(conditions), null, null, orderBy, limit)) {
            String[] names = c.getColumnNames();
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T model = constructor.newInstance();
                for (int i = 0; i < names.length; i++) {
                    String name = names[i].toLowerCase(Locale.ROOT);
                    if (ID.equals(name)) {
                        if (model instanceof LitePalSupport) {
                            ((LitePalSupport) model).baseObjId = c.getLong(i);
                        }
                        continue;
                    }
                    Field f = byName.get(name);
                    Object value = f == null ? null : read(c, i, f.getType());
                    if (value != null) {
                        f.set(model, value);
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    public static int count(SQLiteDatabase db, Class<?> modelClass, String[] conditions) {
        String where = clause(conditions);
        try (Cursor c = db.rawQuery("SELECT count(1) FROM " + tableName(modelClass)
                + (where == null ? "" : " WHERE " + where), args(conditions))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static int deleteAll(SQLiteDatabase db, Class<?> modelClass, String[] conditions) {
        String where = clause(conditions);
        // "1" instead of null, so SQLite counts the deleted rows.
        return db.delete(tableName(modelClass), where == null ? "1" : where, args(conditions));
    }

    /** Inserts a new object (and sets its id) or updates the row of a saved one. */
    static void save(SQLiteDatabase db, LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                put(values, f.getName(), f.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(model.getClass());
        if (model.isSaved()) {
            db.update(table, values, ID + " = ?", new String[]{String.valueOf(model.baseObjId)});
        } else {
            model.baseObjId = db.insertOrThrow(table, null, values);
        }
    }

    /** Saves every object in one transaction: all of them, or none when one fails. */
    public static boolean saveAll(SQLiteDatabase db, Collection<? extends LitePalSupport> models) {
        if (models == null || models.isEmpty()) {
            return true;
        }
        long[] before = new long[models.size()];
        db.beginTransaction();
        try {
            int i = 0;
            for (LitePalSupport model : models) {
                before[i++] = model.baseObjId;
                save(db, model);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            Log.d(TAG, "saveAll failed: " + e);
            // Nothing was stored, so the ids handed out in this transaction are taken back.
            int i = 0;
            for (LitePalSupport model : models) {
                model.baseObjId = before[i++];
            }
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static void put(ContentValues values, String name, Object v) {
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Boolean) {
            values.put(name, (Boolean) v ? 1 : 0);
        } else if (v instanceof Date) {
            values.put(name, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(name, (byte[]) v);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(name, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(name, ((Number) v).longValue());
        } else {
            values.put(name, v.toString());
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == Date.class) {
            return new Date(c.getLong(i));
        } else if (t == byte[].class) {
            return c.getBlob(i);
        }
        return c.getString(i);
    }
}
