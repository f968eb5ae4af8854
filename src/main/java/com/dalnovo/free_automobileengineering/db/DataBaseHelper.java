/*
 * SQLite store with four tables: chapter and topic are filled once from the raw syllabus file when
 * the database is first created, while history and alarm receive rows at run time. The list
 * queries go through one private query method, which turns each row's first two columns into a map
 * under keys the caller chooses; the screens bind these maps to their lists and read them back on
 * taps. readRows is static, so QuizActivity can parse its own raw file without opening the
 * database. The version is fixed at 1 and onUpgrade does nothing, so a changed onCreate reaches
 * only databases created afresh.
 */
package com.dalnovo.free_automobileengineering.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnovo.free_automobileengineering.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local database of the units (chapters) and their topics, which ship in res/raw/syllabus.txt,
 * the history of opened topics and the stored reminders.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Kept as the application context, which outlives any activity that creates the helper;
     * onCreate needs it to open the raw syllabus.
     */
    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, "automobile.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chapter (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE topic (id INTEGER PRIMARY KEY, chapter_id INTEGER, name TEXT)");
        // history and alarm use AUTOINCREMENT ids, so deleted ids are not reused. chapter and
        // topic ids come from the syllabus.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, topic_name TEXT, topic_id INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, topic_name TEXT, time INTEGER, request_code INTEGER, topic_id INTEGER)");
        // A row "unit id;unit name" is a unit, a row "unit id;topic id;topic name" one of its topics.
        for (String[] row : readRows(context, R.raw.syllabus)) {
            // The cells bind to the placeholders in order. For example, a row "2;5;Electronic fuel
            // injection" gives chapter_id 2, id 5 and that name.
            if (row.length == 2)
                db.execSQL("INSERT INTO chapter (id, name) VALUES (?, ?)", row);
            else
                db.execSQL("INSERT INTO topic (chapter_id, id, name) VALUES (?, ?, ?)", row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of a raw text resource, each line split at ';'.
     */
    public static ArrayList<String[]> readRows(Context context, int rawId) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // The file is read as UTF-8 whatever the platform's default charset is, and
        // try-with-resources closes the reader.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are dropped, so a trailing newline adds no empty row.
                if (!line.isEmpty())
                    rows.add(line.split(";"));
            }
        } catch (IOException e) {
            // Rethrown unchecked, so a caller never receives a partial list and needs no catch of
            // its own.
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public ArrayList<HashMap<String, String>> getAllOffChapter(Context context) {
        // Ordered by id, with the values stored under the chapter keys.
        return query("SELECT id, name FROM chapter ORDER BY id", null, "offineChapterId", "offineChapterName");
    }

    public ArrayList<HashMap<String, String>> getAllOffTopics(Context context, int unitId) {
        return query("SELECT id, name FROM topic WHERE chapter_id = ? ORDER BY id",
                new String[]{String.valueOf(unitId)}, "offineTopicId", "offineTopicName");
    }

    /**
     * Topics whose names contain the text, all of them for an empty text.
     */
    public ArrayList<HashMap<String, String>> searchTopics(String text) {
        // The text is wrapped in % and bound as an argument, so it is matched as a substring
        // rather than spliced into the SQL. SQLite's LIKE ignores ASCII case, which is why "brak"
        // finds "Antilock braking system". A % or _ typed by the user still acts as a wildcard.
        return query("SELECT id, name FROM topic WHERE name LIKE ? ORDER BY name",
                new String[]{"%" + text + "%"}, "offineTopicId", "offineTopicName");
    }

    private ArrayList<HashMap<String, String>> query(String sql, String[] args, String idKey, String nameKey) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // Column 0 must be the id and column 1 the name, as every caller's SELECT lists them.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(idKey, cursor.getString(0));
            map.put(nameKey, cursor.getString(1));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    public long TopicCount() {
        // Counts every topic across all units.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "topic");
    }

    public void insertHistory(String topicName, int topicId) {
        ContentValues values = new ContentValues();
        values.put("topic_name", topicName);
        values.put("topic_id", topicId);
        // Stamped with the current wall-clock time in milliseconds.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("history", null, values);
    }

    /**
     * The request code of the last stored reminder, 0 when there is none.
     */
    public long retrievelast() {
        // IFNULL turns the NULL that MAX gives on an empty table into 0. After one stored reminder
        // JobsTest reads 1 here, and 2 after a second.
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(request_code), 0) FROM alarm", null);
    }

    /**
     * Stores a reminder. Returns its row id, -1 when it is not stored.
     */
    public long insert(String topic_name, long time, int request_code, int topic_id) {
        ContentValues values = new ContentValues();
        values.put("topic_name", topic_name);
        values.put("time", time);
        values.put("request_code", request_code);
        values.put("topic_id", topic_id);
        // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing.
        return getWritableDatabase().insert("alarm", null, values);
    }
}
