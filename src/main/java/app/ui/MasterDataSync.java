/*
 * Downloads a JSON master data document over HTTP once, keeps it and its MD5 hash in static fields
 * shared by every instance, and copies its music and chart arrays into SQLite tables.
 * fetchMasterData must fill masterJson first, since getMasterDataHash, isMasterDataChanged,
 * insertMusicData and insertChartData all read it. isMasterDataChanged compares the hash with the
 * one saved in preferences under master_data_hash. Once masterJson is set, later fetches report
 * 200 without touching the network.
 */
package app.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dratavik.iidxviewer.MyApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDataSync {
    /**
     * Static, so a download made through one instance serves all others; masterHash is filled
     * lazily from masterJson and kept afterwards.
     */
    public static String masterJson, masterHash;

    /**
     * Returns the cached hash, otherwise hashes masterJson's bytes in the default charset with
     * MD5; masterJson must already be set.
     */
    public static String getMasterDataHash() {
        if (masterHash != null)
            return masterHash;

        byte[] digest = null;
        try {
            MessageDigest m;
            m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(masterJson.getBytes());
            digest = m.digest();
            // BigInteger with signum 1 reads the 16 digest bytes as a non-negative number, printed
            // as lowercase hex zero-padded to at least 20 digits.
            masterHash = String.format("%020x", new BigInteger(1, digest));
            return masterHash;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the HTTP status code, or 900 for an unknown host, 901 for a timeout, 902 for a
     * refused connection, 903 for an SSL error and 909 for any other I/O error. Only a 200
     * response stores masterJson, so any other result leaves it null and the next call tries
     * again.
     */
    public int fetchMasterData() {
        if (masterJson != null) {
            return 200;
        } else {
            int res;
            try {
                URL url = new URL(System.getProperty("iidxviewer.masterDataUrl", "https://api.example/getMasterData"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                conn.connect();

                res = conn.getResponseCode();

                Log.i("IIDX_Log","version code" + res);

                if(res == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    String encoding = conn.getHeaderField("Content-Encoding");
                    // gzip is only requested, so the stream is unwrapped only when the response
                    // says it is compressed.
                    if (encoding != null && encoding.equals("gzip"))
                        is = new GZIPInputStream(is);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder strbuilder = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so the stored text, and the hash taken from
                    // it, joins all lines without newlines.
                    while ((line = reader.readLine()) != null) {
                        strbuilder.append(line);
                    }
                    reader.close();
                    masterJson = strbuilder.toString();
                }
            } catch (UnknownHostException e) {
                // UnknownHostException, like the next three, is an IOException subclass, so these
                // catches must precede the general IOException one to keep their own codes.
                res = 900;
            } catch (SocketTimeoutException e) {
                res = 901;
            } catch (ConnectException e) {
                res = 902;
            } catch (SSLException e) {
                res = 903;
            } catch (IOException e) {
                res = 909;
            }
            return res;
        }
    }

    public boolean isMasterDataChanged() {
        SharedPreferences sp = MyApp.getPreferences();
        // The empty default means a missing saved hash counts as changed, as the computed hash
        // always has at least 20 digits.
        String hash = sp.getString("master_data_hash", "");
        return !getMasterDataHash().equals(hash);
    }

    /**
     * Parses masterJson afresh and reuses one compiled INSERT for every element of data.music,
     * rebinding all ten parameters per row; an invalid version throws after earlier rows are
     * already inserted.
     */
    public void insertMusicData(SQLiteDatabase db) throws IOException, JSONException {
        JSONArray collection = new JSONObject(masterJson).getJSONObject("data").getJSONArray("music");

        SQLiteStatement stmt = db.compileStatement("INSERT INTO music (_id, title, genre, artist, version, bpm, textage, revision, included_version, deleted_version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        for (int i = 0; i < collection.length(); i++) {
            JSONObject music2 = collection.getJSONObject(i);

            // version must be a valid index into LaneData.STYLE_NAMES. With 33 entries, only 0 to
            // 32 pass.
            if ((int) music2.getLong("version") > LaneData.STYLE_NAMES.length - 1)
                throw new IOException("Invalid version");

            String bpmStr;

            // A fixed tempo is stored as one number, a range as minimum-maximum: minBpm 120 and
            // maxBpm 180 give 120-180.
            if (music2.getInt("minBpm") == music2.getInt("maxBpm")) {
                bpmStr = String.valueOf(music2.getInt("minBpm"));
            } else {
                bpmStr = music2.getInt("minBpm") + "-" + music2.getInt("maxBpm");
            }

            stmt.bindLong(1, music2.getLong("id"));
            stmt.bindString(2, music2.getString("title"));
            stmt.bindString(3, music2.getString("genre"));
            stmt.bindString(4, music2.getString("artist"));
            stmt.bindLong(5, music2.getLong("version"));
            stmt.bindString(6, bpmStr);
            stmt.bindString(7, music2.isNull("textage") ? "" : music2.getString("textage"));
            stmt.bindLong(8, music2.getLong("revision"));
            stmt.bindLong(9, music2.getInt("includedVersion"));
            // A null deletedVersion is stored as Integer.MAX_VALUE instead of NULL.
            stmt.bindLong(10, music2.isNull("deletedVersion") ? Integer.MAX_VALUE : music2.getLong("deletedVersion"));

            stmt.executeInsert();
        }
        stmt.close();
    }

    /**
     * Parses data.chart and sends each chart to SPchart when playStyle is 1 and to DPchart for any
     * other value.
     */
    public void insertChartData(SQLiteDatabase db) throws JSONException {
        JSONArray collection = new JSONObject(masterJson).getJSONObject("data").getJSONArray("chart");
        SQLiteStatement stmtS = db.compileStatement("INSERT INTO SPchart (music_id, difficulty, level, notes, dif_bpm, revision) VALUES (?, ?, ?, ?, ?, ?)");
        SQLiteStatement stmtD = db.compileStatement("INSERT INTO DPchart (music_id, difficulty, level, notes, dif_bpm, revision) VALUES (?, ?, ?, ?, ?, ?)");
        SQLiteStatement stmt;

        for (int i = 0; i < collection.length(); i++) {
            JSONObject chart2 = collection.getJSONObject(i);

            // The BPM text stays empty unless both minBpm and maxBpm are present; equal values
            // give one number.
            String bpmDetailStr = "";

            if (!chart2.isNull("minBpm") && !chart2.isNull("maxBpm")) {
                if (chart2.getInt("minBpm") == chart2.getInt("maxBpm")) {
                    bpmDetailStr = String.valueOf(chart2.getInt("minBpm"));
                } else {
                    bpmDetailStr = chart2.getInt("minBpm") + "-" + chart2.getInt("maxBpm");
                }
            }

            stmt = chart2.getInt("playStyle") == 1 ? stmtS : stmtD;

            stmt.bindLong(1, chart2.getLong("musicId"));
            // Stored difficulty combines style and difficulty: playStyle 2 with difficulty 3 gives
            // 23.
            stmt.bindLong(2, chart2.getLong("playStyle") * 10 + chart2.getLong("difficulty"));
            stmt.bindLong(3, chart2.isNull("level") ? 0 : chart2.getLong("level"));
            stmt.bindLong(4, chart2.isNull("notes") ? 0 : chart2.getLong("notes"));
            stmt.bindString(5, bpmDetailStr);
            stmt.bindLong(6, chart2.getLong("revision"));

            stmt.executeInsert();
        }
        stmtS.close();
        stmtD.close();

    }
}
