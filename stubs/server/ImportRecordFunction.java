// Replacement for the web version's callable function "importRecord-app" (reached through the
// Firebase Functions stand-in d.c.b.a0.n). It reads the records, memos and tower rows of the
// request (the JSON WebExportActivity.exportData builds), checks each against the rules below and
// answers {"complete":true,"invalidCount":{"records":n,"memo":n,"tower":n}} with the refused
// counts. Sections left out of the request count 0. It fails (Failure) when the caller is not
// signed in, when the request is not a JSON object or a section is not an array, and while
// `unavailable` is set (for tests).
package server;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImportRecordFunction {
    /** When true, every call fails with UNAVAILABLE. */
    public static volatile boolean unavailable;

    /** A refused call; status is a Functions error code name. */
    public static class Failure extends Exception {
        public final String status;

        public Failure(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ImportRecordFunction() {
    }

    public static String call(String uid, String request) throws Failure {
        if (unavailable) {
            throw new Failure("UNAVAILABLE", "The service is currently unavailable");
        }
        if (uid == null) {
            throw new Failure("UNAUTHENTICATED", "Sign-in is required");
        }
        try {
            JSONObject root = new JSONObject(request);
            int records = countInvalid(root, "records", ImportRecordFunction::validRecord);
            int memo = countInvalid(root, "memo", ImportRecordFunction::validMemo);
            int tower = countInvalid(root, "tower", ImportRecordFunction::validTower);
            JSONObject invalid = new JSONObject().put("records", records).put("memo", memo).put("tower", tower);
            return new JSONObject().put("complete", true).put("invalidCount", invalid).toString();
        } catch (JSONException e) {
            throw new Failure("INVALID_ARGUMENT", "The request is not valid: " + e.getMessage());
        }
    }

    private static int countInvalid(JSONObject root, String key, Predicate<JSONObject> valid) throws JSONException {
        if (!root.has(key)) {
            return 0;
        }
        JSONArray items = root.getJSONArray(key);
        int count = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || !valid.test(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * musicId >= 1; playStyle 1 (SP, difficulty 1..5) or 2 (DP, difficulty 2..5); revision >= 1;
     * date "yyyy-MM-dd HH:mm:ss+09:00"; pGreat, great >= 0 and score = 2 * pGreat + great;
     * missCount 0..65535; clearType 0..7; playCount >= 0; playVersion 27..32.
     */
    static boolean validRecord(JSONObject r) {
        return validChart(r) && validDate(r.opt("date"))
                && isInt(r, "pGreat", 0, Integer.MAX_VALUE) && isInt(r, "great", 0, Integer.MAX_VALUE)
                && isInt(r, "score", 0, Integer.MAX_VALUE)
                && r.optLong("score") == 2L * r.optLong("pGreat") + r.optLong("great")
                && isInt(r, "missCount", 0, 65535) && isInt(r, "clearType", 0, 7)
                && isInt(r, "playCount", 0, Integer.MAX_VALUE) && isInt(r, "playVersion", 27, 32);
    }

    /**
     * The chart fields as for a record; memo is a string; option is an object whose option1 (and
     * for DP option2) is null or 0..4 and whose DP flip is null or 0..1; SP has no option2 or flip.
     */
    static boolean validMemo(JSONObject m) {
        JSONObject option = m.optJSONObject("option");
        if (!validChart(m) || !(m.opt("memo") instanceof String) || option == null) {
            return false;
        }
        boolean dp = m.optInt("playStyle") == 2;
        return nullOrInt(option, "option1", 0, 4)
                && (dp ? nullOrInt(option, "option2", 0, 4) && nullOrInt(option, "flip", 0, 1)
                        : option.isNull("option2") && option.isNull("flip"));
    }

    /** date as for a record; version 27..32; dailyKeys, dailyScratches >= 0; totals null or >= 0. */
    static boolean validTower(JSONObject t) {
        return validDate(t.opt("date")) && isInt(t, "version", 27, 32)
                && isInt(t, "dailyKeys", 0, Integer.MAX_VALUE) && isInt(t, "dailyScratches", 0, Integer.MAX_VALUE)
                && nullOrInt(t, "totalKeys", 0, Integer.MAX_VALUE) && nullOrInt(t, "totalScratches", 0, Integer.MAX_VALUE);
    }

    private static boolean validChart(JSONObject c) {
        int playStyle = c.optInt("playStyle");
        return isInt(c, "musicId", 1, Integer.MAX_VALUE) && isInt(c, "playStyle", 1, 2)
                && isInt(c, "difficulty", playStyle == 1 ? 1 : 2, 5) && isInt(c, "revision", 1, Integer.MAX_VALUE);
    }

    private static boolean isInt(JSONObject o, String key, long min, long max) {
        Object value = o.opt(key);
        if (!(value instanceof Integer || value instanceof Long)) {
            return false;
        }
        long n = ((Number) value).longValue();
        return n >= min && n <= max;
    }

    private static boolean nullOrInt(JSONObject o, String key, long min, long max) {
        return o.isNull(key) || isInt(o, key, min, max);
    }

    private static boolean validDate(Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        String text = (String) value;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss+09:00", Locale.JAPANESE);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(text, position) != null && position.getIndex() == text.length();
    }
}
