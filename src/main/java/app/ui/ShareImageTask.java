/*
 * Draws score records into one or more PNG images off-screen, saves them in the cache images
 * folder, and opens a share chooser with the images and a message based on the record count.
 * doInBackground reads the per-image and image-count limits from preferences, splits the records
 * into pages, draws each page's ListView into a bitmap and collects a content URI for every file.
 * onPostExecute then logs a share_image analytics event with the play style, state, sizes, limits
 * and a date.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShareImageTask
extends AsyncTask {
    public Context context;
    public ArrayList<LaneData> records;
    /**
     * The state is "update" or "history"; it chooses the message, and in history mode the date
     * comes from launchIntent.
     */
    public String state;
    public Intent launchIntent;

    public ShareImageTask(
        Context context,
        ArrayList<LaneData> records,
        String state,
        Intent intent
    ) {
        this.context = context;
        this.records = records;
        this.state = state;
        this.launchIntent = intent;
    }

    @Override
    public Object doInBackground(Object[] params) {
        SharedPreferences prefs = MyApp.getPreferences();

        // Both limits are stored as strings and parsed here; a value that is not a number throws
        // NumberFormatException.
        int image_split_limit = Integer.parseInt(
            prefs.getString("image_split_limit", "4"));
        int image_page_limit = Integer.parseInt(
            prefs.getString("image_page_limit", "15"));

        // With 40 records and a page limit of 15, ceil(2.67) gives 3 images, and min with a split
        // limit of 4 keeps 3. With 100 records the result is 7, capped to 4, so each page holds 25
        // records, above the page limit.
        double pageCount = Math.ceil(records.size() / (double) image_page_limit);
        int imageCount = (int) pageCount;
        int pageNumber = Math.min(imageCount, image_split_limit);

        // Spread the records evenly; the first images take one extra record each
        int value = records.size() / pageNumber;
        // For 40 records on 3 pages, value is 13 and remainder is 1, giving pages of 14, 13 and
        // 13. The records must not be empty: with none, pageNumber is 0 and the division above
        // throws ArithmeticException.
        int remainder = records.size() - value * pageNumber;

        ArrayList images = new ArrayList<>();

        int index = 0;

        for (int j = 0; j < pageNumber; j++) {
            int pageSize = value;

            if (j < remainder) {
                pageSize++;
            }

            // The number is zero-padded to the digit count of pageNumber: 3 pages give Share1.png,
            // 12 pages give Share01.png. Files with the same name from an earlier share are
            // overwritten.
            String fileName =
                  "Share"
                + String.format(
                        "%0" + String.valueOf(pageNumber).length() + "d",
                        new Object[] {j + 1})
                + ".png";

            // subList is a view into records, and index moves forward by pageSize at the end of
            // each pass, so the pages never overlap.
            List dataList = records.subList(index, index + pageSize);

            ScoreListAdapter adapter = new ScoreListAdapter(
                context, dataList, R.layout.search_list_row, state);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the list is never shown and exists only to be drawn
            // into a bitmap.
            View dummy = inflater.inflate(R.layout.activity_list, null);

            ListView listView = dummy.findViewById(R.id.lvListActivity);
            int totalHeight = 0;

            listView.setBackgroundColor(Color.rgb(250, 250, 250));
            listView.setAdapter(adapter);

            // Only the first row is measured, with unspecified specs, and its height plus the
            // divider is used for every row, so rows are treated as equal in height.
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);

            int itemHeight = listItem.getMeasuredHeight() + listView.getDividerHeight();
            totalHeight = adapter.getCount() * itemHeight;

            Bitmap bitmap = null;

            // A freshly inflated, detached view has a measured height of 0, so this branch
            // measures the list at exactly 1080 px wide and totalHeight tall.
            if (listView.getMeasuredHeight() <= 0) {
                int x = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
                int y = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
                listView.measure(x, y);

                bitmap = Bitmap.createBitmap(
                        listView.getMeasuredWidth(),
                        listView.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // Layout must come before draw so that the rows have positions on the canvas.
                listView.layout(0, 0, listView.getMeasuredWidth(), listView.getMeasuredHeight());
                listView.draw(canvas);
            }

            File currentFolder = new File(context.getCacheDir(), "images");
            currentFolder.mkdirs();

            File currentFile = new File(currentFolder, fileName);
            FileOutputStream stream = null;

            try {
                stream = new FileOutputStream(currentFile.getAbsolutePath());
                // PNG is lossless, so the quality value 100 has no effect. An IOException while
                // writing is swallowed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (IOException e) { }

            // Turns the file into a content URI for the app's provider authority; the
            // read-permission flag added to the intent below lets the chosen app open it.
            images.add(FileProvider.a(context,
                "com.dratavik.iidxviewer.fileprovider").b(currentFile));

            index += pageSize;
        }

        int numRecords = records.size();

        String message = "";

        // Any other state leaves the message empty, so the shared text is only the hashtag.
        switch (this.state) {
            case "update": {
                message = "" + numRecords + "件更新しました。";
                break;
            }
            case "history": {
                long time = this.launchIntent.getLongExtra("date", 0);
                Date date = new Date(time);

                Calendar playDate = Calendar.getInstance();
                playDate.setTime(date);

                // Today at midnight
                Calendar startTime = Calendar.getInstance();
                startTime.clear(Calendar.MINUTE);
                startTime.clear(Calendar.SECOND);
                startTime.clear(Calendar.MILLISECOND);
                startTime.set(Calendar.HOUR_OF_DAY, 0);

                // compareTo compares exact milliseconds, so the plain updated message appears only
                // when the stored date is exactly today's midnight. Any other time, even later
                // today, gets the form with month and day, without padding.
                if (playDate.compareTo(startTime) != 0) {
                    Locale locale = Locale.JAPANESE;
                    String pattern = "M月d日";
                    SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
                    String formatted = formatter.format(date);

                    StringBuilder sb = new StringBuilder();
                    sb.append(formatted);
                    sb.append("の更新は");
                    message = sb.toString();
                    message += "" + numRecords + "件でした。";
                } else {
                    message = "" + numRecords + "件更新しました。";
                }
                break;
            }
        }

        String text = message + " #IIDX_Viewer";

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent shareIntent = Intent.createChooser(
            intent, "アプリを選択してください");

        // The chooser opens from doInBackground, before onPostExecute logs the event.
        this.context.startActivity(shareIntent);

        return null;
    }

    @Override
    public void onPostExecute(Object resultCode) {
        super.onPostExecute(resultCode);

        SharedPreferences prefs = MyApp.getPreferences();
        String key = "play_style";
        int defVal = 1;

        // A play_style of 1, the default, means SP, and any other value means DP.
        String style = prefs.getInt(key, defVal) == 1 ? "SP" : "DP";

        Bundle params = new Bundle();
        params.putString("play_style", style);
        params.putString("state", this.state);
        params.putInt("result_size", this.records.size());
        params.putInt("image_split_limit", Integer.parseInt(
            prefs.getString("image_split_limit", "4")));
        params.putInt("image_page_limit", Integer.parseInt(
            prefs.getString("image_page_limit", "15")));

        SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE);

        // Builds SP_update_date or DP_update_date, the keys that ResetDatabaseClickListener sets
        // to zero.
        key = style + "_update_date";
        long dateMillis = 0;

        // Update shares log the stored last-update time; history shares log the date extra from
        // the intent, or 0 if it is missing.
        if (this.state.equals("update")) {
            dateMillis = prefs.getLong(key, dateMillis);
        } else {
            dateMillis = this.launchIntent.getLongExtra("date", 0);
        }

        // DateFormat.format accepts a Number, so the long millis value is autoboxed and formatted
        // as a date.
        params.putString("date", formatter.format(dateMillis));

        MyApp.getAnalytics().logEvent("share_image", params);
    }
}
