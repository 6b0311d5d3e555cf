/*
 * Stand-in for LitePal (org.litepal.LitePal): not the real library, only what this project calls.
 * It keeps the models in SQLite through android.database.sqlite.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.callback.DatabaseListener;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The database is described by assets/litepal.xml:
 * &lt;litepal&gt;&lt;dbname value="…"/&gt;&lt;version value="…"/&gt;&lt;list&gt;&lt;mapping class="…"/&gt;&lt;/list&gt;&lt;/litepal&gt;.
 * It is opened on first use. Creating it makes a table per mapped class; a higher version adds the
 * missing tables and columns, and then the registered DatabaseListener is told.
 */
public class LitePal {

    private static final String TAG = "LitePal";

    private static Context sContext;
    private static DatabaseListener sListener;
    private static OpenHelper sHelper;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LitePal.class) {
            // Another application context (a new test run) gets its own database files.
            if (sContext != app && sHelper != null) {
                sHelper.close();
                sHelper = null;
            }
            sContext = app;
        }
    }

    public static void registerDatabaseListener(DatabaseListener listener) {
        sListener = listener;
    }

    public static SQLiteDatabase getDatabase() {
        SQLiteDatabase db;
        OpenHelper helper;
        synchronized (LitePal.class) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            if (sHelper == null) {
                sHelper = readConfig(sContext);
            }
            helper = sHelper;
            db = helper.getWritableDatabase();
        }
        // The listener runs after the helper's callbacks, so it can use LitePal itself.
        DatabaseListener listener = sListener;
        int oldVersion = helper.takeOldVersion();
        if (listener != null && oldVersion == 0) {
            listener.onCreate();
        } else if (listener != null && oldVersion > 0) {
            listener.onUpgrade(oldVersion, helper.mVersion);
        }
        return db;
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().order("id").find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    /** Deletes the rows matching conditions (all rows without them); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.deleteAll(getDatabase(), modelClass, conditions);
    }

    /** Saves (inserts or updates) all objects in one transaction; false, and nothing saved, on failure. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        return DataHandler.saveAll(getDatabase(), collection);
    }

    private static OpenHelper readConfig(Context context) {
        String name = null;
        int version = 1;
        List<Class<?>> models = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    name = parser.getAttributeValue(null, "value").trim();
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(tag)) {
                    models.add(Class.forName(parser.getAttributeValue(null, "class").trim(), true,
                            LitePal.class.getClassLoader()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal cannot read assets/litepal.xml", e);
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("litepal.xml has no dbname");
        }
        if (!name.toLowerCase().endsWith(".db")) {
            name = name + ".db";
        }
        Log.d(TAG, "database " + name + " version " + version + ", " + models.size() + " models");
        return new OpenHelper(context, name, version, models);
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        final int mVersion;
        private final List<Class<?>> mModels;
        // -1: nothing to tell; 0: just created; n > 0: upgraded from version n.
        private int mOldVersion = -1;

        OpenHelper(Context context, String name, int version, List<Class<?>> models) {
            super(context, name, null, version);
            mVersion = version;
            mModels = models;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DataHandler.syncTables(db, mModels);
            mOldVersion = 0;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DataHandler.syncTables(db, mModels);
            mOldVersion = oldVersion;
        }

        synchronized int takeOldVersion() {
            int old = mOldVersion;
            mOldVersion = -1;
            return old;
        }
    }
}
