/*
 * Holds one chart's play record (song info, EX score, miss count, clear lamp, dates) and moves it
 * between CSV text fields, SQLite cursors and Android parcels. The difficulty field packs two
 * values: difficulty / 10 picks SP or DP, and with it the SPplay_data or DPplay_data table and the
 * query from each array, while difficulty % 10 picks the chart name. Comparison methods load an
 * earlier record on first use from the app's shared database and cache it. That record is either
 * the all-time best before this date (getPrevious) or the latest earlier play in the same
 * play_version (getPreviousSameVersion), and compareWithAllTimeBest chooses between them.
 * saveOrUpdate uses these lookups to decide whether a play is appended or overwrites the previous
 * row. A record with musicId 0 stands for no play, and missCount Integer.MAX_VALUE stands for no
 * miss count.
 */
package app.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.dratavik.iidxviewer.MyApp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parcelable so a record can be passed between Android components; only the scalar fields travel,
 * and the cached comparison records do not.
 */
public class LaneData implements Parcelable {

    /**
     * Both formats are set to Tokyo time in the static block below, so printed dates do not depend
     * on the device's time zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE);
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.JAPANESE);

    /**
     * Indexed by difficulty / 10: 1 gives "SP" and 2 gives "DP", which is also the prefix of the
     * play_data and play_memo table names.
     */
    public static String[] PLAY_STYLES;
    /**
     * DIFFICULTY_NAMES and DIFFICULTY_SHORT_NAMES are indexed by difficulty % 10, from 1 to 5;
     * e.g. difficulty 14 is SP ANOTHER, short "A".
     */
    public static String[] DIFFICULTY_NAMES;
    public static String[] DIFFICULTY_SHORT_NAMES;
    /**
     * Display labels indexed by clearType, in the same order as CLEAR_TYPE_NAMES; the two arrays
     * differ only in the wording of the last entry, and the CSV constructor matches against
     * CLEAR_TYPE_NAMES.
     */
    public static String[] CLEAR_LABELS;
    public static String[] ARRANGE_NAMES;
    public static String[] ASSIST_NAMES;
    /**
     * Indexed by getRank(): 1 is F and 9 is MAX; index 0 is empty for no score.
     */
    public static String[] RANK_NAMES;
    /**
     * STYLE_NAMES and STYLE_SHORT_NAMES share indexes, with 1st style at 0 and substream at 1;
     * STYLE_NAMES_ALT folds those two into one entry, so each later name sits one index lower
     * there.
     */
    public static final String[] STYLE_NAMES;
    public static final String[] STYLE_SHORT_NAMES;
    public static final String[] STYLE_NAMES_ALT;
    public static String[] CLEAR_TYPE_NAMES;

    /**
     * Index 0 is empty in each query array because a valid record has difficulty / 10 of 1 or 2.
     * The inner query takes the highest play_count within each play_version up to the given one,
     * and the outer query adds those per-version maxima into one total.
     */
    public static final String[] BEST_PLAY_COUNT_QUERIES = new String[] {
            "",
            "SELECT sum(A) FROM(SELECT max(play_count) as A FROM SPplay_data WHERE music_id = ? AND difficulty = ? AND revision = ? AND play_version <= ? GROUP BY play_version)",
            "SELECT sum(A) FROM(SELECT max(play_count) as A FROM DPplay_data WHERE music_id = ? AND difficulty = ? AND revision = ? AND play_version <= ? GROUP BY play_version)"
    };

    /**
     * Memos are keyed by music and difficulty only, so all revisions of a chart share one memo
     * row.
     */
    public static final String[] MEMO_QUERIES = new String[] {
            "",
            "SELECT * FROM SPplay_memo WHERE music_id = ? AND difficulty = ?",
            "SELECT * FROM DPplay_memo WHERE music_id = ? AND difficulty = ?"
    };

    /**
     * Aggregates each column separately over every play of the chart revision strictly before the
     * given date, so a result can mix score, miss count and lamp from different plays. Without
     * GROUP BY the query returns one row even when nothing matches; its columns are then NULL and
     * music_id reads as 0, which marks no earlier play. NULL miss counts become Integer.MAX_VALUE,
     * so MIN skips them.
     */
    public static final String[] PREVIOUS_BEST_QUERIES = new String[] {
            "",
            "SELECT music_id, difficulty, revision, MAX(date) AS date, MAX(ex_score) AS ex_score, MIN(IFNULL(miss_count, 2147483647)) AS miss_count, MAX(clear_type) AS clear_type FROM SPplay_data WHERE music_id = ? AND difficulty = ? AND revision = ? AND date < ?",
            "SELECT music_id, difficulty, revision, MAX(date) AS date, MAX(ex_score) AS ex_score, MIN(IFNULL(miss_count, 2147483647)) AS miss_count, MAX(clear_type) AS clear_type FROM DPplay_data WHERE music_id = ? AND difficulty = ? AND revision = ? AND date < ?"
    };

    /**
     * Returns the newest single row for the chart revision in the given play_version dated
     * strictly before the bound; no row means no earlier play.
     */
    public static final String[] LATEST_SAME_VERSION_QUERIES = new String[] {
            "",
            "SELECT music_id, difficulty, revision, date, ex_score, IFNULL(miss_count, 2147483647) AS miss_count, clear_type, play_count, play_version FROM SPplay_data WHERE music_id = ? AND difficulty = ? AND revision = ? AND play_version = ? AND date < ? ORDER BY date DESC LIMIT 1",
            "SELECT music_id, difficulty, revision, date, ex_score, IFNULL(miss_count, 2147483647) AS miss_count, clear_type, play_count, play_version FROM DPplay_data WHERE music_id = ? AND difficulty = ? AND revision = ? AND play_version = ? AND date < ? ORDER BY date DESC LIMIT 1"
    };

    public static final Parcelable.Creator<LaneData> CREATOR = new Parcelable.Creator<LaneData>() {
        @Override
        public LaneData createFromParcel(Parcel parcel) {
            return new LaneData(parcel);
        }

        @Override
        public LaneData[] newArray(int i) {
            return new LaneData[i];
        }
    };

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        SHORT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

        PLAY_STYLES = new String[] {"", "SP", "DP"};
        DIFFICULTY_NAMES = new String[] {
                "",
                "BEGINNER",
                "NORMAL",
                "HYPER",
                "ANOTHER",
                "LEGGENDARIA"
        };
        DIFFICULTY_SHORT_NAMES =  new String[] {"", "B", "N", "H", "A", "L"};
        CLEAR_LABELS = new String[] {
                "NO PLAY",
                "FAILED",
                "ASSIST CLEAR",
                "EASY CLEAR",
                "CLEAR",
                "HARD CLEAR",
                "EX HARD CLEAR",
                "FULL COMBO"
        };

        ARRANGE_NAMES = new String[] {"-", "NORMAL", "RANDOM", "R-RANDOM", "S-RANDOM", "MIRROR"};
        ASSIST_NAMES = new String[] {"-", "OFF", "FLIP"};

        RANK_NAMES = new String[] {
                "",
                "F", "E", "D", "C", "B", "A", "AA", "AAA", "MAX"
        };

        STYLE_NAMES = new String[] {
                "1st style", "substream", "2nd style", "3rd style", "4th style",
                "5th style", "6th style", "7th style", "8th style", "9th style",
                "10th style", "IIDX RED", "HAPPY SKY", "DistorteD", "GOLD",
                "DJ TROOPERS", "EMPRESS", "SIRIUS", "Resort Anthem", "Lincle",
                "tricoro", "SPADA", "PENDUAL", "copula", "SINOBUZ",
                "CANNON BALLERS", "Rootage", "HEROIC VERSE", "BISTROVER", "CastHour",
                "RESIDENT", "EPOLIS", "Pinky Crush"
        };
        STYLE_SHORT_NAMES = new String[] {
                "1st", "sub", "2nd", "3rd", "4th",
                "5th", "6th", "7th", "8th", "9th",
                "10th", "RED", "HS", "DD", "GOLD",
                "DJT", "EMP", "SIR", "RA", "Lin",
                "tri", "SPA", "PEN", "cop", "SINO",
                "CB", "Root", "HERO", "BIS", "Cast",
                "RESI", "EPO", "Pinky Crush"
        };
        STYLE_NAMES_ALT = new String[] {
                "1st&substream", "2nd style", "3rd style", "4th style", "5th style", "6th style", "7th style",
                "8th style", "9th style", "10th style", "IIDX RED", "HAPPY SKY", "DistorteD", "GOLD",
                "DJ TROOPERS", "EMPRESS", "SIRIUS", "Resort Anthem", "Lincle", "tricoro",
                "SPADA", "PENDUAL", "copula", "SINOBUZ", "CANNON BALLERS", "Rootage",
                "HEROIC VERSE", "BISTROVER", "CastHour", "RESIDENT", "EPOLIS", "Pinky Crush"
        };

        CLEAR_TYPE_NAMES = new String[] {
                "NO PLAY", "FAILED", "ASSIST CLEAR", "EASY CLEAR",
                "CLEAR", "HARD CLEAR", "EX HARD CLEAR", "FULLCOMBO CLEAR"
        };
    }

    public int musicId;

    public String title;
    public String genre;
    public String artist;
    public int version;
    public String bpm;

    public int difficulty;
    public int level;
    public int notes;

    public int revision;

    public int exScore;
    public int pgreat;
    public int great;
    public int missCount = Integer.MAX_VALUE; // 未プレイを Integer.MAX_VALUE で表す
    public int clearType;

    public long date; // 0 で未プレイを表す
    /**
     * The per-metric dates are filled only by the cursor constructor, and only when the query
     * selects score_date; the other constructors leave them 0.
     */
    public long scoreDate;
    public long clearDate;
    public long missCountDate;

    public int playCount;
    public int playVersion;

    public String memo;
    /**
     * Read together with memo; getOption loads it on demand.
     */
    public int option;
    /**
     * Page key for the score chart site; when it is empty or null, getTextageUrl returns null.
     */
    public String textage;

    public LaneData previous; // 過去のベストデータ
    /**
     * Cache for getPreviousSameVersion. Like previous, it starts null, is filled on first use and
     * is not written to a Parcel, so an unparcelled record queries again.
     */
    public LaneData previousSameVersion;

    public LaneData() {
    }

    /**
     * Builds a record from text fields. Each number must parse, or Integer.parseInt throws
     * NumberFormatException, and a missCount of "---" becomes Integer.MAX_VALUE. clearType must
     * equal a CLEAR_TYPE_NAMES entry exactly: "HARD CLEAR" gives 5, and anything else throws
     * IllegalArgumentException. version, level, notes and bpm stay 0 or null.
     */
    public LaneData(int musicId, String title, String genre, String artist,
                    int difficulty, int revision, String exScore, String pgreat, String great,
                    String missCount, String clearType, String playCount, long date, int playVersion) {
        this.musicId = musicId;
        this.title = title;
        this.genre = genre;
        this.artist = artist;
        this.difficulty = difficulty;
        this.revision = revision;
        this.exScore = Integer.parseInt(exScore);
        this.pgreat = Integer.parseInt(pgreat);
        this.great = Integer.parseInt(great);
        this.missCount = missCount.equals("---") ? Integer.MAX_VALUE : Integer.parseInt(missCount);
        int clearTypeIndex = Arrays.asList(CLEAR_TYPE_NAMES).indexOf(clearType);
        if (clearTypeIndex < 0) {
            throw new IllegalArgumentException("undefined clear_type : " + clearType);
        }
        this.clearType = clearTypeIndex;
        this.playCount = Integer.parseInt(playCount);
        this.date = date;
        this.playVersion = playVersion;
    }

    /**
     * Reads only the columns the query selected, so one constructor serves both full chart queries
     * and the narrow comparison queries. difficulty, ex_score, miss_count and clear_type are read
     * without a check, so every query passed here must select them.
     */
    public LaneData(Cursor c) {
        if (c.getColumnIndex("music_id") != -1) {
            musicId = c.getInt(c.getColumnIndex("music_id"));
        }
        if (c.getColumnIndex("title") != -1) {
            title = c.getString(c.getColumnIndex("title"));
        }
        if (c.getColumnIndex("genre") != -1) {
            genre = c.getString(c.getColumnIndex("genre"));
        }
        if (c.getColumnIndex("artist") != -1) {
            artist = c.getString(c.getColumnIndex("artist"));
        }
        if (c.getColumnIndex("version") != -1) {
            version = c.getInt(c.getColumnIndex("version"));
        }
        if (c.getColumnIndex("level") != -1) {
            level = c.getInt(c.getColumnIndex("level"));
        }
        if (c.getColumnIndex("notes") != -1) {
            notes = c.getInt(c.getColumnIndex("notes"));
        }
        if (c.getColumnIndex("bpm") != -1) {
            bpm = c.getString(c.getColumnIndex("bpm"));
        }
        difficulty = c.getInt(c.getColumnIndex("difficulty"));
        if (c.getColumnIndex("revision") != -1) {
            revision = c.getInt(c.getColumnIndex("revision"));
        }
        exScore = c.getInt(c.getColumnIndex("ex_score"));
        // pgreat, score_date and memo each head a column group: when the first column is present,
        // the others in its group are read without a check.
        if (c.getColumnIndex("pgreat") != -1) {
            pgreat = c.getInt(c.getColumnIndex("pgreat"));
            great = c.getInt(c.getColumnIndex("great"));
        }
        missCount = c.getInt(c.getColumnIndex("miss_count"));
        clearType = c.getInt(c.getColumnIndex("clear_type"));
        if (c.getColumnIndex("date") != -1) {
            date = c.getLong(c.getColumnIndex("date"));
        }
        if (c.getColumnIndex("score_date") != -1) {
            scoreDate = c.getLong(c.getColumnIndex("score_date"));
            clearDate = c.getLong(c.getColumnIndex("clear_date"));
            missCountDate = c.getLong(c.getColumnIndex("miss_count_date"));
        }
        if (c.getColumnIndex("play_count") != -1) {
            playCount = c.getInt(c.getColumnIndex("play_count"));
        }
        if (c.getColumnIndex("play_version") != -1) {
            playVersion = c.getInt(c.getColumnIndex("play_version"));
        }
        if (c.getColumnIndex("memo") != -1) {
            memo = c.getString(c.getColumnIndex("memo"));
            option = c.getInt(c.getColumnIndex("option"));
        }
        if (c.getColumnIndex("textage") != -1) {
            textage = c.getString(c.getColumnIndex("textage"));
        }
    }

    // Parcel

    public LaneData(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, so a new field must be
        // added at the same position in both methods.
        musicId = in.readInt();
        title = in.readString();
        genre = in.readString();
        artist = in.readString();
        version = in.readInt();
        bpm = in.readString();
        difficulty = in.readInt();
        revision = in.readInt();
        level = in.readInt();
        notes = in.readInt();
        exScore = in.readInt();
        pgreat = in.readInt();
        great = in.readInt();
        missCount = in.readInt();
        clearType = in.readInt();
        date = in.readLong();
        scoreDate = in.readLong();
        clearDate = in.readLong();
        missCountDate = in.readLong();
        playCount = in.readInt();
        playVersion = in.readInt();
        memo = in.readString();
        option = in.readInt();
        textage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(musicId);
        out.writeString(title);
        out.writeString(genre);
        out.writeString(artist);
        out.writeInt(version);
        out.writeString(bpm);
        out.writeInt(difficulty);
        out.writeInt(revision);
        out.writeInt(level);
        out.writeInt(notes);
        out.writeInt(exScore);
        out.writeInt(pgreat);
        out.writeInt(great);
        out.writeInt(missCount);
        out.writeInt(clearType);
        out.writeLong(date);
        out.writeLong(scoreDate);
        out.writeLong(clearDate);
        out.writeLong(missCountDate);
        out.writeInt(playCount);
        out.writeInt(playVersion);
        out.writeString(memo);
        out.writeInt(option);
        out.writeString(textage);
    }

    /**
     * Positive when this lamp index is above the compared record's lamp; a missing record has
     * clearType 0 (NO PLAY), so any played lamp above that counts.
     */
    public boolean isClearImproved(boolean compareWithAllTimeBest) {
        LaneData previous = compareWithAllTimeBest ? getPrevious() : getPreviousSameVersion();
        return clearType - previous.clearType > 0;
    }

    /**
     * True when the compared lookup found no row, which both lookups signal with musicId 0.
     */
    public boolean hasNoPrevious(boolean compareWithAllTimeBest) {
        LaneData previous = compareWithAllTimeBest ? getPrevious() : getPreviousSameVersion();
        return previous.musicId == 0;
    }

    /**
     * Any one of a higher EX score, a better lamp or fewer misses is enough; e.g. the same score
     * and lamp with 8 fewer misses still counts as improved.
     */
    public boolean isImproved(boolean compareWithAllTimeBest) {
        return isScoreUp(compareWithAllTimeBest)
                || isClearImproved(compareWithAllTimeBest)
                || hasMissImproved(compareWithAllTimeBest);
    }

    /**
     * Folds the all-time best into this record, keeping the higher EX score and lamp and the lower
     * miss count; because a missing count is Integer.MAX_VALUE, min keeps the real one. It does
     * nothing in same-version mode or when there is no earlier play. Afterwards getScoreDiff(true)
     * cannot be negative: a score of 1480 merged with a best of 1500 becomes 1500, and the diff
     * becomes 0.
     */
    public void mergePrevious(boolean compareWithAllTimeBest) {
        if (!compareWithAllTimeBest) {
            return;
        }
        if (getPrevious().musicId != 0) {
            exScore = Math.max(exScore, getPrevious().exScore);
            missCount = Math.min(missCount, getPrevious().missCount);
            clearType = Math.max(clearType, getPrevious().clearType);
        }
    }

    /**
     * Queries once and caches the result; a blank record is used when no row comes back. The query
     * excludes rows at this exact date, so a stored copy of this same play never becomes its own
     * previous best.
     */
    public final LaneData getPrevious() {
        if (previous == null) {
            // この日時より前のベスト値を取得する
            Cursor c = MyApp.getDbHelper().getReadableDatabase()
                    .rawQuery(PREVIOUS_BEST_QUERIES[difficulty / 10], new String[]{
                            String.valueOf(musicId), String.valueOf(difficulty), String.valueOf(revision), String.valueOf(date)});
            if (c.moveToNext()) {
                previous = new LaneData(c);
            } else {
                previous = new LaneData();
            }
            c.close();
        }
        return previous;
    }

    /**
     * Cached wrapper over getLatestSameVersion, bounded by this record's own date.
     */
    public final LaneData getPreviousSameVersion() {
        if (previousSameVersion == null) {
            // 同じプレイバージョンの前回プレイ結果を取得する
            previousSameVersion = getLatestSameVersion(date);
        }
        return previousSameVersion;

    }

    /**
     * The latest stored play in the same play_version, whatever its date, so a CSV older than the
     * stored data compares against the newer record.
     */
    public final LaneData getStored() {
        return getLatestSameVersion(Long.MAX_VALUE);
    }

    /**
     * Shared lookup behind the previous same-version play and getStored. The bound is exclusive,
     * so Long.MAX_VALUE takes the newest row of all.
     */
    private LaneData getLatestSameVersion(long before) {
        LaneData latest;
        // A blank record (musicId 0) has no chart to look up, and so no earlier play.
        if (musicId == 0) {
            return new LaneData();
        }
        Cursor c = MyApp.getDbHelper().getReadableDatabase()
                .rawQuery(LATEST_SAME_VERSION_QUERIES[difficulty / 10], new String[]{
                        String.valueOf(musicId), String.valueOf(difficulty), String.valueOf(revision),
                        String.valueOf(playVersion), String.valueOf(before)
                });
        if (c.moveToNext()) {
            latest = new LaneData(c);
        } else {
            // 初回プレイ時
            latest = new LaneData();
        }
        c.close();
        return latest;
    }

    /**
     * Looks at the two plays before this one: P1, the latest earlier play in this play_version,
     * and P2, the play before P1. It inserts a new row and returns true when P1 is missing, P2 is
     * missing, P1 improved on P2 in score, lamp or misses, or P1 was the first play with a miss
     * count.
     */
    public boolean saveOrUpdate(SQLiteDatabase db) {
        LaneData sameVersionPrevious = getPreviousSameVersion();
        // getMissDiff treats a missing earlier miss count as no change, so the case of a P1 that
        // first recorded a miss count after P2 had none is caught here instead.
        boolean missCountImproved = sameVersionPrevious.getPreviousSameVersion().missCount == Integer.MAX_VALUE
            && sameVersionPrevious.missCount != Integer.MAX_VALUE;
        boolean shouldInsert = sameVersionPrevious.hasNoPrevious(false)
            || sameVersionPrevious.isImproved(false)
            || missCountImproved;
        if (shouldInsert) {
            insert(db);
            return true;
        }

        // 1つ前のプレイの記録が自己ベストでない場合、前回プレイ結果を更新する
        String sql = "UPDATE " + getStyleName() + "play_data SET " +
                "date = ?, ex_score = ?, pgreat = ?, great = ?, miss_count = ?, clear_type = ?, play_count = ?, play_version = ? WHERE music_id = ? AND difficulty = ? AND revision = ? AND date = ?";
        // In every other case P1 was not a best, so its row, found by P1's date, is overwritten
        // with this play and no row is added. For example, if P2 scored 1500 and P1 scored 1480
        // with the same lamp and misses, P1 is replaced and the method returns false.
        SQLiteStatement sth = db.compileStatement(sql);
        sth.bindLong(1, date);
        sth.bindLong(2, exScore);
        sth.bindLong(3, pgreat);
        sth.bindLong(4, great);
        sth.bindLong(5, missCount);
        sth.bindLong(6, clearType);
        sth.bindLong(7, playCount);
        sth.bindLong(8, playVersion);
        sth.bindLong(9, musicId);
        sth.bindLong(10, difficulty);
        sth.bindLong(11, revision);
        // This is the cached P1's date, the same record the decision above used.
        sth.bindLong(12, getPreviousSameVersion().date);
        sth.executeInsert();
        sth.close();
        return false;
    }

    /**
     * Writes this record as a new row in the table chosen by difficulty / 10. missCount is bound
     * as a number, so a missing count is stored as Integer.MAX_VALUE rather than NULL.
     */
    public void insert(SQLiteDatabase db) {
        String sql = "INSERT INTO " + getStyleName() + "play_data " +
                "(music_id, difficulty, revision, date, ex_score, pgreat, great, miss_count, clear_type, play_count, play_version) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement sth = db.compileStatement(sql);
        sth.bindLong(1, musicId);
        sth.bindLong(2, difficulty);
        sth.bindLong(3, revision);
        sth.bindLong(4, date);
        sth.bindLong(5, exScore);
        sth.bindLong(6, pgreat);
        sth.bindLong(7, great);
        sth.bindLong(8, missCount);
        sth.bindLong(9, clearType);
        sth.bindLong(10, playCount);
        sth.bindLong(11, playVersion);
        sth.executeInsert();
        sth.close();
    }

    /**
     * 指定された日付のデータが前回プレイ時以降であるかを判定する
     *
     * @return boolean True if it's newer
     */
    public boolean isNewerThanPrevious() {
        // Unlike the comparison lookups, this bound is inclusive, so a stored play at exactly this
        // date counts as previous and the method then returns false.
        Cursor c = MyApp.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT music_id, difficulty, revision, date, ex_score, IFNULL(miss_count, 2147483647) AS miss_count, clear_type "
                        + " FROM " + getStyleName() + "play_data"
                        + " WHERE music_id = ? AND difficulty = ? AND revision = ? AND play_version = ? AND date <= ?"
                        + " ORDER BY date DESC LIMIT 1",
                        new String[] {
                                String.valueOf(musicId), String.valueOf(difficulty), String.valueOf(revision),
                                String.valueOf(playVersion), String.valueOf(date)
                        });
        LaneData previous;
        if (c.moveToNext()) {
            // 指定された日付以前のデータがある場合
            previous = new LaneData(c);
        } else {
            // 初回プレイ時
            previous = new LaneData();
        }
        c.close();

        // With no earlier row, the blank record has date 0, so any positive date counts as newer.
        return date - previous.date > 0;
    }

    /**
     * 前回プレイ以降に自己べを更新したかを判定する
     * @return boolean 前回プレイよりスコアが上昇していればtrue
     */
    public boolean isScoreUp(boolean compareWithAllTimeBest) {
        return getScoreDiff(compareWithAllTimeBest) > 0;
    }

    /**
     * A negative diff means fewer misses than the compared record.
     */
    public boolean hasMissImproved(boolean compareWithAllTimeBest) {
        return getMissDiff(compareWithAllTimeBest) < 0;
    }

    /**
     * For example, difficulty 23 gives "DP".
     */
    public String getStyleName() {
        return PLAY_STYLES[difficulty / 10];
    }

    public String getDifficultyShort() {
        return DIFFICULTY_SHORT_NAMES[difficulty % 10];
    }

    /**
     * ランクを取得する。
     *
     * @return int 0 is none
     */
    public int getRank() {
        // Tries thresholds i/9 of the maximum EX score, from MAX down to E. For example, 1556 of
        // 2000 is a rate of 0.778, first met at 7/9 (0.7778), giving rank 7, AA; rank 9 needs a
        // perfect rate.
        for (int i = 9; i > 1; i--) {
            if (getScoreRate() >= (double)i / 9) {
                return i;
            }
        }
        // Below 2/9, any positive score is F and a zero score gets no rank.
        return exScore > 0 ? 1 : 0;
    }

    public final int getDisplayRank() {
        // Clamped to 1..8, so MAX shows as AAA and no score shows as F.
        return Math.max(Math.min(getRank(), 8), 1);
    }

    /**
     * 指定されたランクを獲得するのに必要な EX SCORE を返す。
     * @param rank 0 to 9
     */
    public int getScoreForGrade(int rank) {
        // Returns the smallest EX score whose rate reaches rank/9. For example, with 1000 notes
        // and rank 8, 8/9 of 2000 is 1777.8, rounded up to 1778; ranks below 2 need nothing.
        if (rank < 2) {
            return 0;
        }
        return (int) Math.ceil((double)rank / 9 * (notes * 2));
    }

    /**
     * 比較対象のデータからのスコアの増加量を返す
     */
    public int getScoreDiff(boolean compareWithAllTimeBest) {
        LaneData previous = compareWithAllTimeBest ? getPrevious() : getPreviousSameVersion();
        // Positive means a higher EX score than the compared record; against a missing record the
        // diff equals the score itself.
        return exScore - previous.exScore;
    }

    public int getMissDiff(boolean compareWithAllTimeBest) {
        LaneData previous = compareWithAllTimeBest ? getPrevious() : getPreviousSameVersion();
        // With no earlier play or miss count there is nothing to compare, so the difference is 0.
        // The all-time best of no earlier play reads its NULL miss count as 0.
        if (previous.musicId == 0 || previous.missCount == Integer.MAX_VALUE) { // 未プレイ
            return 0;
        }
        // For example, 12 misses now against 20 before gives -8.
        return missCount - previous.missCount;
    }

    public double getScoreRate() {
        // The maximum EX score is twice the note count; a record without notes, such as one built
        // from CSV fields, rates 0.
        return notes == 0 ? 0 : (double) exScore / (notes * 2);
    }

    public String getScoreRateText() {
        if (notes == 0) {
            return "-";
        }
        // Rounds to hundredths of a percent first; e.g. a rate of 0.778 gives 7780 / 100, printed
        // as 77.80%.
        String text = String.format("%3.2f", Math.round(getScoreRate() * 10000) / (double) 100);
        return text + "%";
    }

    public String getMissCountText() {
        return missCount == Integer.MAX_VALUE ? "-" : String.valueOf(missCount);
    }

    public String getDateText() {
        // Date 0 marks no play, so it prints as a dash instead of the epoch.
        return date == 0 ? "-" : DATE_FORMAT.format(date);
    }

    public String getShortDateText() {
        return date == 0 ? "-" : SHORT_DATE_FORMAT.format(date);
    }

    /**
     * Loads memo and option for this chart from the memo table chosen by difficulty / 10; when
     * there is no row, both keep their current values.
     */
    public final void loadMemo() {
        Cursor c = MyApp.getDbHelper().getReadableDatabase()
                .rawQuery(MEMO_QUERIES[difficulty / 10], new String[] {
                        String.valueOf(musicId), String.valueOf(difficulty)
                });
        if (c.moveToNext()) {
            if (c.getColumnIndex("memo") != -1) {
                memo = c.getString(c.getColumnIndex("memo"));
            }
            if (c.getColumnIndex("option") != -1) {
                option = c.getInt(c.getColumnIndex("option"));
            }
        }
        c.close();
    }

    public int getOption() {
        // memo doubles as the loaded flag, so if no memo row exists it stays null and each call
        // queries again.
        if (memo == null) {
            loadMemo();
        }
        return option;
    }

    /**
     * Builds the score page link from textage and the user's preferences, and returns null when
     * there is no textage key.
     */
    public String getTextageUrl() {
        if (textage == null || textage.equals("")) {
            return null;
        }
        SharedPreferences pref = MyApp.getPreferences();
        String folder = String.valueOf(version);
        // For the two earliest entries the folder differs from the version number: 1 maps to "s"
        // and 0 maps to "1"; other versions use the number.
        if (folder.equals("1")) {
            folder = "s";
        } else if (folder.equals("0")) {
            folder = "1";
        }
        // SP uses the configured play side, with a default of "1"; DP always uses "D".
        String playStyle = pref.getString("SP_play_side", "1");
        if (getStyleName().equals("DP")) {
            playStyle = "D";
        }
        // LEGGENDARIA uses 'X' and other charts use their short letter; the TexTage_PRT preference
        // lowercases it.
        char diffAn = getDifficultyShort().equals("L") ? 'X' : getDifficultyShort().charAt(0);
        if (pref.getBoolean("TexTage_PRT", false)) {
            diffAn = Character.toLowerCase(diffAn);
        }
        String[] levels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C"};
        // Levels 0 to 12 each map to one character, with 10 to 12 becoming "A" to "C"; a higher
        // level throws ArrayIndexOutOfBoundsException.
        String level = levels[this.level];
        int hs = Integer.parseInt(pref.getString("TexTage_HS", "0"));
        if (pref.getBoolean("TexTage_SLIM", false)) {
            hs = hs + 1;
        }
        // The suffix is the hi-speed setting, plus one when TexTage_SLIM is on, followed by "0".
        // For example, SP side 1, ANOTHER, level 12 and hs 0 end the link with "1AC00".
        String detail = hs + "0";
        return "https://textage.cc/score/" + folder + "/" + textage + ".html?" + playStyle + diffAn + level + detail;
    }

    @Override
    public String toString() {
        // Miss count and date go through their text helpers, so a missing value prints as a dash.
        return "PlayData{" +
                "music_id=" + musicId +
                ", difficulty=" + difficulty +
                ", revision=" + revision +
                ", title='" + title +
                ", ex_score=" + exScore +
                ", miss_count=" + getMissCountText() +
                ", clear_type=" + clearType +
                ", play_date=" + getShortDateText() + "(" + date +")" +
                ", play_count=" + playCount +
                ", play_version=" + playVersion +
                ", memo=" + memo +
                ", option=" + option +
                '}';
    }
}
