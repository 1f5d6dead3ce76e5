/*
 * Creates and migrates the app's SQLite file IIDXDATA.db, which holds song and SP/DP chart tables,
 * per-chart memos, play records, saved search filters and a tower table. onCreate builds every
 * table from scratch. onUpgrade runs numbered migration steps in order, so an old file passes
 * through each intermediate step to reach version 7. The table builders drop any existing table
 * first, so both paths can reuse them. The search_sql builder also seeds default filters, and
 * rebuildSearchSql uses it to reset them. Some steps back the file up first or end by clearing the
 * stored song-data hash preference.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dratavik.iidxviewer.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQLiteOpenHelper opens the file lazily and calls onCreate or onUpgrade on the first
 * getWritableDatabase or getReadableDatabase call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Fetched once at construction; onUpgrade writes through it to clear the song-data hash.
     */
    public SharedPreferences prefs;

    public DatabaseHelper(Context context) {
        // Schema version 7. backupDatabase resolves the same file name, and raising this number
        // needs a matching step at the end of onUpgrade.
        super(context, "IIDXDATA.db", null, 7);
        this.prefs = MyApp.getPreferences();
    }

    public void rebuildSearchSql() {
        // Recreates search_sql holding only the six default filters, so any filters the user saved
        // are lost, then closes the connection.
        SQLiteDatabase db = this.getWritableDatabase();
        //既存のsearch_sqlテーブルを捨てる
        this.createSearchSqlTable(db);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("IIDX_Log", "onCreate");

        //楽曲データ
        try { db.execSQL("DROP TABLE music"); } catch (SQLiteException e) {}
        // Each DROP is wrapped so the SQLiteException from a missing table is ignored. music is
        // keyed by (_id, revision), so one song can have several revisions.
        db.execSQL("CREATE TABLE music (_id INTEGER,title TEXT,genre TEXT,artist TEXT,version INTEGER,bpm NUMERIC,textage TEXT,revision INTEGER,included_version INTEGER,deleted_version INTEGER," + "PRIMARY KEY(_id, revision))");

        //SP譜面データ
        try { db.execSQL("DROP TABLE SPchart"); } catch (SQLiteException e) {}
        // Chart tables are keyed by song, difficulty and revision; SP and DP use the same layout.
        db.execSQL("CREATE TABLE SPchart (music_id INTEGER,difficulty INTEGER,level INTEGER,notes INTEGER,dif_bpm NUMERIC,revision INTEGER," + "PRIMARY KEY(music_id, difficulty, revision))");

        //DP譜面データ
        try { db.execSQL("DROP TABLE DPchart"); } catch (SQLiteException e) {}
        db.execSQL("CREATE TABLE DPchart (music_id INTEGER,difficulty INTEGER,level INTEGER,notes INTEGER,dif_bpm NUMERIC,revision INTEGER," + "PRIMARY KEY(music_id, difficulty, revision))");

        //プレイメモ
        createSPplayMemoTable(db);
        //プレイメモ
        createDPplayMemoTable(db);

        //プレイデータ
        createSPplayDataTable(db);

        //プレイデータ
        createDPplayDataTable(db);

        //検索条件
        createSearchSqlTable(db);

        //階級記録データ
        this.createTowerTable(db);
    }

    /**
     * Drops and rebuilds search_sql, then seeds six filters: play_style 1 and 2, each with levels
     * 10, 11 and 12. _id is never bound, so SQLite assigns it as the row id.
     */
    public void createSearchSqlTable(SQLiteDatabase db) {
        try { db.execSQL("DROP TABLE search_sql"); } catch (SQLiteException e) {}
        // Even sort columns hold a column name and odd ones a direction string with a leading
        // space, seeded in pairs; weight orders filters within one play_style.
        db.execSQL("CREATE TABLE search_sql (_id INTEGER," + "name TEXT," + "play_style INTEGER," + "sql TEXT," + "sort0 TEXT," + "sort1 TEXT," + "sort2 TEXT," + "sort3 TEXT," + "sort4 TEXT," + "sort5 TEXT," + "weight INTEGER," + "PRIMARY KEY(_id))");
        String query = "INSERT INTO search_sql (name, play_style, sql, sort0, sort1, sort2, sort3, sort4, sort5, weight) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(query);
        // The sort bindings are set once because SQLiteStatement keeps its bindings across
        // executeInsert, so only name, style, sql and weight change per row.
        statement.bindString(4, "score_rate");
        statement.bindString(5, " DESC");
        statement.bindString(6, "sort_title");
        statement.bindString(7, " ASC");
        statement.bindString(8, "sort_title");
        statement.bindString(9, " ASC");
        int play_mode = 1;
        while (play_mode < 3)
        {
            statement.bindLong(2, play_mode);
            for (int level = 10; level < 13; level++)
            {
                // For level 11 this gives the name ☆11スコアレート降順 and the sql WHERE title LIKE '%%'
                // AND level IN(11).
                statement.bindString(1, "☆" + level + "スコアレート降順");
                statement.bindString(3,
                        "WHERE title LIKE '%%' "+
                                "AND level IN(" + level + ") ");
                // level - 10 gives weights 0, 1 and 2 within each play style.
                statement.bindLong(10, (long)(level - 10));
                statement.executeInsert();
            }
            play_mode++;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("IIDX_Log", "Database update " + oldVersion + " -> " + newVersion);

        // Collects whether any step needs the song data reloaded; the hash preference is cleared
        // once, after all steps.
        boolean reset_file_hash = (oldVersion <= 1 && newVersion >= 2);

        // Each step runs when the upgrade crosses its version, so going from 1 to 7 runs every
        // block in order, and each block can assume the earlier ones have run.
        if (oldVersion <= 2 && newVersion >= 3)
        {
            backupDatabase(oldVersion);

            // This step's changes commit together. setTransactionSuccessful is reached only if
            // nothing uncaught is thrown; otherwise endTransaction rolls everything back and the
            // exception propagates.
            db.beginTransaction();
            try
            {
                // Before the tables are swapped, the old SPplay_data row is added to
                // SPplay_history when its play_count differs from that chart's highest history
                // count, the chart already has history and ex_score is nonzero. Failures here are
                // ignored.
                try {
                    db.execSQL(
                            "INSERT INTO SPplay_history(music_id, difficulty, date, ex_score, pgreat, great, miss_count, clear_type, play_count) " +
                                    "SELECT A.music_id, A.difficulty, play_date, ex_score, pgreat, great, miss_count, clear_type, play_count from SPplay_data AS A " +
                                    "inner join " +
                                    "(select music_id, difficulty, max(play_count) AS history_count from SPplay_history GROUP by music_id, difficulty) AS B " +
                                    "on A.music_id = B.music_id and A.difficulty = B.difficulty " +
                                    "where play_count != history_count and history_count != 0 and ex_score != 0");
                } catch (SQLiteException e) {
                }

                try {
                    db.execSQL(
                            "INSERT INTO DPplay_history(music_id, difficulty, date, ex_score, pgreat, great, miss_count, clear_type, play_count) " +
                                    "SELECT A.music_id, A.difficulty, play_date, ex_score, pgreat, great, miss_count, clear_type, play_count from DPplay_data AS A " +
                                    "inner join " +
                                    "(select music_id, difficulty, max(play_count) AS history_count from DPplay_history GROUP by music_id, difficulty) AS B " +
                                    "on A.music_id = B.music_id and A.difficulty = B.difficulty " +
                                    "where play_count != history_count and history_count != 0 and ex_score != 0");
                } catch (SQLiteException e) {
                }

                // The old SPplay_data keeps only its memo and option columns, which move to the
                // new SPplay_memo. The rename frees the name for the new tables.
                db.execSQL("ALTER TABLE SPplay_data RENAME TO tbl_temp");
                createSPplayMemoTable(db);
                db.execSQL("INSERT INTO SPplay_memo(music_id, difficulty, memo, option) SELECT music_id, difficulty, memo, option FROM tbl_temp");
                db.execSQL("DROP TABLE tbl_temp");

                db.execSQL("ALTER TABLE DPplay_data RENAME TO tbl_temp");
                createDPplayMemoTable(db);
                db.execSQL("INSERT INTO DPplay_memo(music_id, difficulty, memo, option) SELECT music_id, difficulty, memo, option FROM tbl_temp");
                db.execSQL("DROP TABLE tbl_temp");

                // This must follow the memo move, because createSPplayDataTable drops whatever
                // table is named SPplay_data. The old history table becomes the new SPplay_data,
                // and every copied row gets play_version 27.
                db.execSQL("ALTER TABLE SPplay_history RENAME TO tbl_temp");
                createSPplayDataTable(db);
                db.execSQL(
                        "INSERT INTO SPplay_data(music_id, difficulty, date, ex_score, pgreat, great, miss_count, clear_type, play_count, play_version) " +
                                "SELECT music_id, difficulty, date, ex_score, pgreat, great, miss_count, clear_type, play_count, 27 FROM tbl_temp");
                db.execSQL("DROP TABLE tbl_temp");

                db.execSQL("ALTER TABLE DPplay_history RENAME TO tbl_temp");
                createDPplayDataTable(db);
                db.execSQL(
                        "INSERT INTO DPplay_data(music_id, difficulty, date, ex_score, pgreat, great, miss_count, clear_type, play_count, play_version) " +
                                "SELECT music_id, difficulty, date, ex_score, pgreat, great, miss_count, clear_type, play_count, 27 FROM tbl_temp");
                db.execSQL("DROP TABLE tbl_temp");

                // Adds weight, then keeps each filter's sql from its last WHERE onward. Weights
                // are numbered separately per play style in the order the query returns rows:
                // styles 1, 2, 1 get weights 0, 0, 1.
                db.execSQL("ALTER TABLE search_sql ADD weight INTEGER");
                Cursor cursor1 = db.rawQuery("SELECT * FROM search_sql", null);
                SQLiteStatement statement = db.compileStatement("UPDATE search_sql SET sql = ?, weight = ? WHERE _id = ?");
                int weight1 = 0;
                int weight2 = 0;
                while (cursor1.moveToNext()) {
                    String query = cursor1.getString(cursor1.getColumnIndex("sql"));
                    int id = cursor1.getInt(cursor1.getColumnIndex("_id"));
                    int mode = cursor1.getInt(cursor1.getColumnIndex("play_style"));
                    query = query.substring(query.lastIndexOf("WHERE"));
                    statement.bindString(1, query);
                    // Any style other than 1 shares the second counter.
                    if (mode == 1) {
                        statement.bindLong(2, weight1);
                        weight1++;
                    } else {
                        statement.bindLong(2, weight2);
                        weight2++;
                    }
                    statement.bindLong(3, id);
                    statement.executeUpdateDelete();
                }

                cursor1.close();

                // Unlike the inserts above, this drop is not guarded; if it throws, the whole step
                // is rolled back.
                db.execSQL("DROP TABLE update_history");

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

            reset_file_hash = true;
        }

        // Renames the sort key misscount to miss_count in the column-name slots; the odd slots
        // hold directions and are left alone.
        if (oldVersion <= 3 && newVersion >= 4) {
            db.execSQL("UPDATE search_sql SET sort0 = 'miss_count' WHERE sort0 = 'misscount'");
            db.execSQL("UPDATE search_sql SET sort2 = 'miss_count' WHERE sort2 = 'misscount'");
            db.execSQL("UPDATE search_sql SET sort4 = 'miss_count' WHERE sort4 = 'misscount'");
        }

        // Does the same rename for title to sort_title, then makes sure weight holds integers.
        if (oldVersion <= 4 && newVersion >= 5) {
            db.execSQL("UPDATE search_sql SET sort0 = 'sort_title' WHERE sort0 = 'title'");
            db.execSQL("UPDATE search_sql SET sort2 = 'sort_title' WHERE sort2 = 'title'");
            db.execSQL("UPDATE search_sql SET sort4 = 'sort_title' WHERE sort4 = 'title'");
            String is_weight_integer = "";
            // Only the first returned row's type is checked. With no rows the check fails and the
            // table is rebuilt anyway.
            Cursor cursor = db.rawQuery("SELECT TYPEOF(weight) FROM search_sql", null);
            if (cursor.moveToNext()) {
                is_weight_integer = cursor.getString(0);
            }
            cursor.close();
            if (!is_weight_integer.equals("integer"))
            {
                // After the rename, search_sql no longer exists, so the guarded DROP throws and
                // the exception is ignored.
                db.execSQL("ALTER TABLE search_sql RENAME TO temp_table");
                try { db.execSQL("DROP TABLE search_sql"); } catch (SQLiteException e) {}
                db.execSQL("CREATE TABLE search_sql (_id INTEGER," + "name TEXT," + "play_style INTEGER," + "sql TEXT," + "sort0 TEXT," + "sort1 TEXT," + "sort2 TEXT," + "sort3 TEXT," + "sort4 TEXT," + "sort5 TEXT," + "weight INTEGER," + "PRIMARY KEY(_id))");
                // Rows are copied in ascending weight order and renumbered from 0 per play style,
                // so style-1 weights 0, 2 and 5 become 0, 1 and 2. Old _id values are not carried
                // over.
                Cursor cursor1 = db.rawQuery("SELECT * FROM temp_table ORDER BY weight ASC", null);
                SQLiteStatement statement = db.compileStatement("INSERT INTO search_sql (name, play_style, sql, sort0, sort1, sort2, sort3, sort4, sort5, weight) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                int weight1 = 0;
                int weight2 = 0;
                while (cursor1.moveToNext()) {
                    int play_mode = cursor1.getInt(cursor1.getColumnIndex("play_style"));
                    int weight = 0;
                    if (play_mode == 1) {
                        weight = weight1++;
                    } else {
                        weight = weight2++;
                    }

                    statement.bindString(1, cursor1.getString(cursor1.getColumnIndex("name")));
                    statement.bindLong(2, cursor1.getLong(cursor1.getColumnIndex("play_style")));
                    statement.bindString(3, cursor1.getString(cursor1.getColumnIndex("sql")));
                    statement.bindString(4, cursor1.getString(cursor1.getColumnIndex("sort0")));
                    statement.bindString(5, cursor1.getString(cursor1.getColumnIndex("sort1")));
                    statement.bindString(6, cursor1.getString(cursor1.getColumnIndex("sort2")));
                    statement.bindString(7, cursor1.getString(cursor1.getColumnIndex("sort3")));
                    statement.bindString(8, cursor1.getString(cursor1.getColumnIndex("sort4")));
                    statement.bindString(9, cursor1.getString(cursor1.getColumnIndex("sort5")));
                    statement.bindLong(10, weight);
                    statement.executeInsert();
                }
                cursor1.close();
                db.execSQL("DROP TABLE temp_table");
            }
        }

        if (oldVersion <= 5 && newVersion >= 6)
        {
            // Backs up the file as backup_ver<old>.db, including any changes made by earlier steps
            // in this run.
            backupDatabase(oldVersion);

            // Existing play rows get revision 1. Tables made by the version 3 step already have
            // the column, empty in the copied rows.
            if (oldVersion >= 3) {
                db.execSQL("ALTER TABLE SPplay_data ADD COLUMN revision INTEGER NOT NULL DEFAULT 1");
                db.execSQL("ALTER TABLE DPplay_data ADD COLUMN revision INTEGER NOT NULL DEFAULT 1");
            } else {
                db.execSQL("UPDATE SPplay_data SET revision = 1");
                db.execSQL("UPDATE DPplay_data SET revision = 1");
            }

            // Selects only filters whose sql contains the case-sensitive text version IN( followed
            // later by a closing parenthesis.
            Cursor cursor = db.rawQuery("SELECT * FROM search_sql WHERE sql GLOB '*version IN(*)*'", null);
            SQLiteStatement statement = db.compileStatement("UPDATE search_sql SET sql = ? WHERE _id = ?");
            // Group 1 is greedy, so only the last version IN( list in a query is rewritten; group
            // 3 keeps the text after it.
            Pattern pattern = Pattern.compile("(.*version IN\\()([-0-9,]+)(\\).*)");
            while (cursor.moveToNext()) {
                String query = cursor.getString(cursor.getColumnIndex("sql"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Matcher matcher = pattern.matcher(query);
                if (!matcher.find()) {
                    continue;
                }
                String[] versions = matcher.group(2).split(",");
                StringBuilder builder = new StringBuilder();
                for (String version : versions) {
                    try {
                        int version_id = Integer.parseInt(version);
                        // The check for 1 runs first, so -1 becomes 1 and is not then turned into
                        // 0: IN(-1,1,5) becomes IN(1,0,5). Entries that do not parse are dropped.
                        if (version_id == 1) { version_id = 0; }
                        if (version_id == -1) { version_id = 1; }
                        builder.append(version_id).append(',');
                    }
                    catch (NumberFormatException e) { }
                }
                // Removes the comma appended after the last kept value.
                builder.delete(builder.length() - 1, builder.length());
                statement.bindString(1, matcher.group(1) + builder.toString() + matcher.group(3));
                statement.bindLong(2, id);
                statement.executeUpdateDelete();
            }

            cursor.close();

            reset_file_hash = true;
        }

        if (oldVersion <= 6 && newVersion >= 7)
        {
            // Creates the tower table, dropping any existing one first.
            this.createTowerTable(db);
        }

        if (reset_file_hash)
        {
            //楽曲データファイルのハッシュを初期化
            prefs.edit().putString("master_data_hash", "").apply();
        }
    }

    /**
     * Copies the database file in 1024-byte chunks to backup_ver<version>.db in the same
     * directory, overwriting a backup with that name. Returns false if opening, reading or writing
     * throws IOException, and true otherwise.
     */
    public boolean backupDatabase(int version) {
        File originFile = MyApp.getAppContext().getDatabasePath("IIDXDATA.db");
        File backupFile = new File(originFile.getParent() + "/backup_ver" + version + ".db");

        try {
            FileInputStream in = new FileInputStream(originFile);
            FileOutputStream out = new FileOutputStream(backupFile);
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) > 0) {
                out.write(b, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Drops and then creates the table, so any existing memos are lost. The key allows one memo
     * and option per song and difficulty.
     */
    public void createSPplayMemoTable(SQLiteDatabase db) {
        try { db.execSQL("DROP TABLE SPplay_memo"); } catch (SQLiteException e) {}
        db.execSQL("CREATE TABLE SPplay_memo (music_id INTEGER,difficulty INTEGER,memo TEXT,option INTEGER," + "PRIMARY KEY(music_id, difficulty))");
    }

    public void createDPplayMemoTable(SQLiteDatabase db) {
        try { db.execSQL("DROP TABLE DPplay_memo"); } catch (SQLiteException e) {}
        db.execSQL("CREATE TABLE DPplay_memo (music_id INTEGER,difficulty INTEGER,memo TEXT,option INTEGER," + "PRIMARY KEY(music_id, difficulty))");
    }

    /**
     * Play rows are keyed by song, difficulty, date and play_version, so a chart can hold many
     * dated plays. revision is stored but is not part of the key.
     */
    public void createSPplayDataTable(SQLiteDatabase db) {
        try { db.execSQL("DROP TABLE SPplay_data"); } catch (SQLiteException e) {}
        db.execSQL(
                "CREATE TABLE SPplay_data (" +
                        "music_id INTEGER," +
                        "difficulty INTEGER," +
                        "revision INTEGER," +
                        "date INTEGER," +
                        "ex_score INTEGER," +
                        "pgreat INTEGER," +
                        "great INTEGER," +
                        "miss_count INTEGER," +
                        "clear_type INTEGER," +
                        "play_count INTEGER," +
                        "play_version INTEGER," +
                        "PRIMARY KEY(music_id, difficulty, date, play_version))"
        );
    }

    public void createDPplayDataTable(SQLiteDatabase db) {
        try { db.execSQL("DROP TABLE DPplay_data"); } catch (SQLiteException e) {}
        db.execSQL(
                "CREATE TABLE DPplay_data (" +
                        "music_id INTEGER," +
                        "difficulty INTEGER," +
                        "revision INTEGER," +
                        "date INTEGER," +
                        "ex_score INTEGER," +
                        "pgreat INTEGER," +
                        "great INTEGER," +
                        "miss_count INTEGER," +
                        "clear_type INTEGER," +
                        "play_count INTEGER," +
                        "play_version INTEGER," +
                        "PRIMARY KEY(music_id, difficulty, date, play_version))"
        );
    }

    /**
     * One row per date and version; keys and scratches must not be null.
     */
    public void createTowerTable(SQLiteDatabase db) {
        //階級記録データ
        try { db.execSQL("DROP TABLE tower"); } catch (SQLiteException e) {}
        db.execSQL(
                "CREATE TABLE tower(" +
                        "date INTEGER," +
                        "version INTEGER," +
                        "keys INTEGER NOT NULL," +
                        "scratches INTEGER NOT NULL," +
                        "total_keys INTEGER," +
                        "total_scratches INTEGER," +
                        "PRIMARY KEY(date, version)" +
                        ")");
    }
}
