/*
 * Activity that reads the tower table, fills in one row per calendar day, and shows the result
 * both as a combined chart and as a list. refreshChart runs the query and turns each day into two
 * grouped bars (keys in gray, scratches in red) plus cumulative line points per version. It also
 * refills the list rows, newest first. State is shared across calls: the index-to-date map feeds
 * the axis labels and the marker, and the rows list is shown by the adapter. onCreate must set up
 * the chart and list before the first refresh, and the menu toggles re-run the refresh after
 * changing a display flag.
 */
package com.dratavik.iidxviewer;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.github.mikephil.charting.charts.CombinedChart;

import app.ui.ThemedActivity;
import app.ui.TowerMarkerView;

import d.b.a.a.d.e_2;
import d.b.a.a.d.f_2;
import d.b.a.a.d.h_2;
import d.b.a.a.d.i_2;
import d.b.a.a.d.j;
import d.b.a.a.e.c_2;
import d.b.a.a.e.k;
import d.b.a.a.e.m;
import d.b.a.a.e.n;
import d.b.a.a.e.o;
import d.b.a.a.m.g_2;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * IIDXタワー表示用のアクティビティ
 */
public class TowerActivity extends ThemedActivity
{
	/** 各インデックスに対応する日付を保存する。グラフのマーカーや目盛りから日付を復元するため */
	public final Map<Long, Long> dateByIndex = new HashMap<Long, Long>();

	/** タワー推移を表示するグラフビュー */
	public CombinedChart chart;
	/**
	 * Shown through a SimpleAdapter whose backing list is rows, so refreshChart reads the adapter
	 * from here after each rebuild.
	 */
	public ListView listView;
	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place rather than
	 * replaced; each map uses the keys "date", "keys" and "scratches".
	 */
	public final List<Map<String, String>> rows = new LinkedList<Map<String, String>>();

	/** データの無い日を表示しないフラグ */
	public boolean invisibleZero = false;
	/** m記法で表示するフラグ */
	public boolean meterNotation = false;

	/** 最終日。内部用ID値で保持 */
	public long dayCount;

	/**
	 * タワーデータが更新されたときの処理
	 */
	public final void refreshChart()
	{
		// Both collections are reused across refreshes; clearing them first keeps old days from
		// lingering in the marker, the axis labels or the list.
		dateByIndex.clear();
		rows.clear();
		long index = 0;
		//1日当たりの棒グラフ用データ
		final List<c_2> keys = new LinkedList<c_2>();
		// Filled in step with keys, so both bar series always have the same entry count, which the
		// grouping below depends on.
		final List<c_2> scratches = new LinkedList<c_2>();
		//IIDXのバージョンごとに描画する累計データを保持
		final Map<Integer, List<m>> keyTotals = new LinkedHashMap<Integer, List<m>>();
		// Keyed by version in first-seen order, with one line series per version, so cumulative
		// lines are not joined across versions.
		final Map<Integer, List<m>> scratchTotals = new LinkedHashMap<Integer, List<m>>();

		final SQLiteDatabase db = MyApp.getDbHelper().getReadableDatabase();
		try {
			// The recursive CTE produces one timestamp per day (86,400,000 ms apart) from the
			// earliest to the latest tower date, and tower rows are left-joined onto them. Missing
			// totals are back-filled inside each version by subtracting later days' counts from
			// the next recorded total. Example: if day 3 has total 1000 and keys 50, and day 2 has
			// no total, day 2 gets 1000 - 50 = 950.
			final String SQL =
					"WITH RECURSIVE generate_series(value) AS " +
					"(" +
						"SELECT MIN(date) FROM tower " +
						"UNION ALL " +
						"SELECT value + 24 * 60 * 60 * 1000 " +
						"FROM generate_series " +
						"WHERE value + 24 * 60 * 60 * 1000 <= " +
						"(SELECT MAX(date) FROM tower)" +
					")" +
					"SELECT " +
						"value AS date, " +
						"version, " +
						"keys, " +
						"scratches, " +
						"total_keys, " +
						"total_scratches " +
					"FROM generate_series " +
					"LEFT JOIN " +
					"(SELECT " +
						"date, " +
						"version, " +
						"keys, " +
						"scratches," +
						"SUM(IFNULL(total_keys, -lead_keys)) " +
						"OVER(PARTITION BY version, k " +
						"ORDER BY date " +
						"ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING) AS total_keys, " +
						"SUM(IFNULL(total_scratches, -lead_scratches)) " +
						"OVER(PARTITION BY version, s " +
						"ORDER BY date " +
						"ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING) AS total_scratches " +
					"FROM" +
					"(SELECT " +
						"*, " +
						"LEAD(keys) OVER(PARTITION BY version ORDER BY date) AS lead_keys, " +
						"LEAD(scratches) OVER(PARTITION BY version ORDER BY date) AS lead_scratches, " +
						"SUM(total_keys) " +
						"OVER(PARTITION BY version " +
						"ORDER BY date " +
						"ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING ) AS k, " +
						"SUM(total_scratches) " +
						"OVER(PARTITION BY version " +
						"ORDER BY date " +
						"ROWS BETWEEN CURRENT ROW AND UNBOUNDED FOLLOWING ) AS s " +
					"FROM tower) " +
					"ORDER BY version, date) " +
					"ON value = date";
			
			// Each row holds date, version, keys, scratches, total_keys and total_scratches, read
			// below by column positions 0 to 5.
			final Cursor cursor = db.rawQuery(SQL, null);
			
			final Locale locale = Locale.getDefault();
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
			//データが1件も無い場合は何もしない
			if (cursor.moveToNext() && cursor.getCount() == 1 && cursor.isNull(0)) {
				// With an empty table, MIN(date) is NULL, so the series yields a single row with a
				// NULL date. That case is detected here and nothing is drawn.
				cursor.close();
				return;
			}
			//先頭行から読み直す
			cursor.moveToPosition(-1);
			// Index counts only the rows that are kept, so hidden days leave no gap on the x axis;
			// dateByIndex maps each position back to its real date.
			while(cursor.moveToNext()) {
				// Days with neither keys nor scratches are skipped before they receive an index,
				// which is why hiding empty days compresses the chart.
				if (invisibleZero && cursor.isNull(2) && cursor.isNull(3)) {
					continue;
				}
				final long currentDate = cursor.getLong(0);
				//チャートのマーカーで日付を表示させるための変換マップを作成
				dateByIndex.put(index, currentDate);
				final int version = cursor.getInt(1);
				
				// The line point sits at index + 0.5, the centre of that day's bar group, which
				// spans [index, index + 1] after the grouping below.
				if (! cursor.isNull(4)) {
					if (! keyTotals.containsKey(version)) {
						keyTotals.put(version, new LinkedList<m>());
					}
					// In meter notation, keys become floor(keys / 7) / 100. For example, 1400 keys
					// gives 200 / 100 = 2.0.
					final long totalKeys = cursor.getLong(4);
					keyTotals.get(version).add(new m(index + 0.5f,
							meterNotation? 
									(float) Math.floor(totalKeys/7.0f) / 100.0f
									: totalKeys));
				}
				
				// Scratches in meter notation are divided by 100, so 250 becomes 2.5.
				if (! cursor.isNull(5)) {
					if (! scratchTotals.containsKey(version)) {
						scratchTotals.put(version, new LinkedList<m>());
					}
					scratchTotals.get(version).add(new m(index + 0.5f, cursor.getLong(5)
							/ (meterNotation? 100.0f : 1.0f)));
				}

				final long key = cursor.getLong(2);
				final c_2 currentKey =
						new c_2(index,
								meterNotation? 
										(float) Math.floor(key/7.0f) / 100.0f : key);
				keys.add(currentKey);
				final c_2 currentScratch =
						new c_2(index, cursor.getLong(3)
						/ (meterNotation? 100.0f : 1.0f));
				scratches.add(currentScratch);
				// Incremented only after both bars and any line points use the current index,
				// keeping all series aligned on the same x position.
				index++;

				//リストビューにも追加
				if (! cursor.isNull(2) || ! cursor.isNull(3)) {
					// List rows are added only for days that have recorded keys or scratches, even
					// when empty days are kept on the chart.
					final HashMap<String, String> row = new HashMap<String, String>();
					row.put("date", dateFormat.format(currentDate));
					row.put("keys", NumberFormat.getNumberInstance().format(
							meterNotation? 
									(double) ((float) Math.floor(key/7.0f) / 100.0f) : key)
							+ (meterNotation? "m" : "回"));
					row.put("scratches", NumberFormat.getNumberInstance().format(
							cursor.getLong(3)
							/ (meterNotation? 100.0f : 1.0f)) 
							+ (meterNotation? "m" : "回"));
					rows.add(row);
				}
			}
			// The last used index, or -1 if every row was skipped; onCreate and onRestart use it
			// to set the initial view.
			dayCount = index - 1;
			cursor.close();

			// Rows were built oldest first, so reversing them puts the newest day at the top of
			// the list.
			Collections.reverse(rows);
		}
		catch(SQLiteException sqle) {
			// 読み込みに失敗した場合は読めた分だけで描画する
		}

		// Gray lines are added for every version's key totals, then red lines for scratch totals.
		final n lineData = new n();
		for (Integer version: keyTotals.keySet()) {
			lineData.a(createLineDataSet(keyTotals.get(version), Color.GRAY));
		}
		for (Integer version: scratchTotals.keySet()) {
			lineData.a(createLineDataSet(scratchTotals.get(version), Color.RED));
		}
		
		// Both bar series are always added, so the two-series check inside the grouping block
		// always passes here.
		final d.b.a.a.e.a data = new d.b.a.a.e.a();
		data.a(createBarDataSet(keys, Color.GRAY));
		data.a(createBarDataSet(scratches, Color.RED));
		// 棒グラフを並べて描画する
		data.j = 0.85f / 2 - 0.05f;
		// (0.85 / barCount) - 0.05 （棒の幅＋間隔を 0.85 にしたい）
	    {
	        // Bars are laid out per day with bar width 0.375, bar spacing 0.05 and group spacing
	        // 0.15, giving a group width of (0.375 + 0.05) * 2 + 0.15 = 1.0. For the group
	        // starting at 0, the key bar is centred at 0.2875 and the scratch bar at 0.7125.
	        final float groupSpace = 0.15f;
	        final float barSpace = 0.05f;

	        if (data.i.size() <= 1)
	            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");

	        int maxEntryCount = data.h().P();
	        float barWidthHalf = data.j / 2f;
	        float groupWidth = (data.j + barSpace) * data.i.size() + groupSpace;

	        float groupSpaceHalf = groupSpace / 2f;
	        float barSpaceHalf = barSpace / 2f;
	        float x = 0f;
	        c_2 entry;

	        // Each entry's x value is overwritten with the computed bar centre, so the original
	        // index is replaced for both series.
	        for (int i = 0; i < maxEntryCount; i++) {
	            final float start = x;
	            // move to the starting position of the group
	            x = x + groupSpaceHalf;
	            for (final d.b.a.a.h.b.a set : data.i) {
	                // move to the center of a bar in the group
	                x = x + barSpaceHalf + barWidthHalf;

	                if (i < set.P()) {
	                    entry = (c_2) set.f0(i);
	                    if (entry != null)
	                        entry.p = x;
	                }
	                // move to the ending position of the bar
	                x = x + barWidthHalf + barSpaceHalf;
	            }

	            // ending position of a group
	            x = x + groupSpaceHalf;

	            // Any difference from the intended group width is added back, so each group starts
	            // exactly one unit after the previous one.
	            float remain = groupWidth - (x - start);

	            if (remain > 0f || remain < 0f) {
	                x += remain;
	            }
	        }
	    }
	    
		data.b();
		
		// The line data and the bar data are attached separately, each followed by the same call.
		final k combinedData = new k();
		combinedData.j = lineData;
		combinedData.l();
		combinedData.k = data;
		combinedData.l();
		// The axis bound is set from the combined data plus half a unit, leaving room for the
		// final bar group that ends at its index + 1.
		final d.b.a.a.d.a xAxis = chart.getXAxis();
		xAxis.A = true;
		xAxis.B = combinedData.c + 0.5f;
		xAxis.D = Math.abs(xAxis.B - xAxis.C);
		chart.setData(combinedData);

		//データ更新を反映
		chart.invalidate();
		((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 折線グラフの描画設定
	 */
	public final o createLineDataSet(List<m> data, int color)
	{
		// Both the colour list and the second list are reset to hold just the one colour passed
		// in.
		final o set = new o(data, "Line");

		if (set.a_4 == null) set.a_4 = new ArrayList<Integer>();
		set.a_4.clear();
		set.a_4.add(color);

		set.z = g_2.d(2.5f);
		if (set.B == null) set.B = new ArrayList<Integer>();
		set.B.clear();
		set.B.add(color);

		set.A = o.a.LINEAR;
		set.j_3 = false;
		// Lines are set to the RIGHT value here, while createBarDataSet sets bars to LEFT, so
		// totals and daily counts use separate axes.
		set.d_4 = d.b.a.a.d.j.a.RIGHT;

		return set;
	}


	/**
	 * onCreateをオーバーライド
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tower);

		setTitle("IIDXタワー");
		chart = findViewById(R.id.combinedChart);
		listView = findViewById(R.id.lvTower);
		// Binds the shared rows list to the three text views of each list row.
		SimpleAdapter adapter = new SimpleAdapter(TowerActivity.this,
				rows, R.layout.tower_list_row,
				new String[] {"date", "keys", "scratches"},
				new int[] {R.id.tvTowerDate, R.id.tvKeys, R.id.tvScratches});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		i_2 xAxis = chart.getXAxis();
		d.b.a.a.d.a yAxisRight = chart.getAxisRight();
		j yAxisLeft = chart.getAxisLeft();
		chart.getDescription().a_4 = false;

		chart.setDrawGridBackground(true);
		chart.setDrawBarShadow(false);
		chart.setNoDataText("右上の更新ボタンからデータをインポートしてください。");
		final CombinedChart.a[] drawOrder = {
			CombinedChart.a.BAR, CombinedChart.a.LINE
		};
		chart.setDrawOrder(drawOrder);

		// The marker receives the same dateByIndex map, so it stays correct after each refresh
		// clears and refills the map.
		final h_2 markerView = new TowerMarkerView(this, R.layout.custom_marker_view,
				dateByIndex);
		markerView.setChartView(chart);
		chart.setMarker(markerView);
		
		xAxis.G = i_2.a.BOTTOM;
		xAxis.u = true;
		xAxis.p = 1.0f;
		xAxis.q = true;
		// Turns an axis position into an M/d date through dateByIndex, and returns an empty string
		// for positions with no day.
		xAxis.f = new d.b.a.a.f.d_2() {
			public final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d", Locale.getDefault());
			@Override
			public String b(float value) {
				// 目盛りの表示を返す
				if (! dateByIndex.containsKey((long)value)) return "";
				return dateFormat.format(dateByIndex.get((long)value));
			}
		};

		yAxisRight.r = false;
		yAxisRight.z = true;
		// Both value axes are fixed to start at 0, and the range is recalculated from the current
		// bounds.
		yAxisRight.C = 0f;//軸の最小値を0に固定
		yAxisRight.D = Math.abs(yAxisRight.B - yAxisRight.C);
		
		yAxisLeft.r = false;
		yAxisLeft.z = true;
		yAxisLeft.C = 0f;//軸の最小値を0に固定
		yAxisLeft.D = Math.abs(yAxisLeft.B - yAxisLeft.C);
		yAxisLeft.G = true;
		
		// Called only after the axes, marker and formatter are configured, because it reads the x
		// axis from chart.
		refreshChart();

		chart.setVisibleXRangeMinimum(7f);
		//最大拡大率を設定
		{
			// The zoom limit is derived from the axis range divided by 5000; a zero result means
			// no limit.
			final float maxScaleX = chart.n0.D / 5000.0f;
			final d.b.a.a.m.h_2 viewPort = chart.G;
			viewPort.f = maxScaleX == 0.0f ? Float.MAX_VALUE : maxScaleX;
			viewPort.k(viewPort.a, viewPort.b);
		}
		
		// The initial view is set from the number of days divided by 28.
		chart.t(dayCount / 28.0f, 1, 0f, 0f);
		chart.r(Float.MAX_VALUE);

		// The legend entries are built by hand, so it always shows these four entries however many
		// per-version line series exist.
		final LinkedList<f_2> legendEntries = new LinkedList<>();
		final f_2 keyAverage = new f_2();
		keyAverage.b = e_2.b_2.SQUARE;
		keyAverage.f = Color.GRAY;
		keyAverage.a = "1日当たり鍵盤";
		legendEntries.add(keyAverage);
		final f_2 scratchAverage = new f_2();
		scratchAverage.b = e_2.b_2.SQUARE;
		scratchAverage.f = Color.RED;
		scratchAverage.a = "1日当たりスクラッチ";
		legendEntries.add(scratchAverage);
		final f_2 keyTotal = new f_2();
		keyTotal.b = e_2.b_2.LINE;
		keyTotal.f = Color.GRAY;
		keyTotal.a = "累計鍵盤";
		legendEntries.add(keyTotal);
		final f_2 scratchTotal = new f_2();
		scratchTotal.b = e_2.b_2.LINE;
		scratchTotal.f = Color.RED;
		scratchTotal.a = "累計スクラッチ";
		legendEntries.add(scratchTotal);
		final e_2 legend = chart.getLegend();
		legend.f = legendEntries.toArray(new f_2[legendEntries.size()]);
		legend.g = true;
		chart.getLegend().b = g_2.d(-20f);
		//凡例のオフセットを-20dpに設定
	}

	/**
	 * アクティビティ復帰時に再描画
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		refreshChart();
		//マトリクスを初期化
		{
	        // The viewport is reset so that translation is 0 and scale is 1, after which the same
	        // initial view as in onCreate is applied again.
	        final Matrix savedMatrix = chart.y0;
	        final d.b.a.a.m.h_2 viewPort = chart.G;
	        viewPort.g = 1;
	        viewPort.e = 1;
	        savedMatrix.set(viewPort.a);
	        float[] matrixValues = viewPort.o;
	        for (int i = 0; i < 9; i++) {
	        	matrixValues[i] = 0;
	        }
	        savedMatrix.getValues(matrixValues);
	        matrixValues[Matrix.MTRANS_X] = 0f;
	        matrixValues[Matrix.MTRANS_Y] = 0f;
	        matrixValues[Matrix.MSCALE_X] = 1f;
	        matrixValues[Matrix.MSCALE_Y] = 1f;
	        savedMatrix.setValues(matrixValues);
	        
	        chart.G.n(savedMatrix, chart, false);
	        chart.e();
	        chart.postInvalidate();
		}
		chart.t(dayCount / 28.0f, 1, 0f, 0f);
		chart.r(Float.MAX_VALUE);
	}

	/**
	 * 棒グラフの描画設定
	 */
	public final d.b.a.a.e.b_2 createBarDataSet(List<c_2> data, int color)
	{
		d.b.a.a.e.b_2 set = new d.b.a.a.e.b_2(data, "Bar");
		set.m = g_2.d(10f);
		set.j_3 = false;
		// A zero value gets no label, and any other value is shown as its truncated integer, so
		// 2.5 is shown as 2.
		set.T(new d.b.a.a.f.d_2() {
			@Override
			public String b(float value) {
				// 棒の値ラベルを返す。0は表示しない
				if (value == 0) {
					return "";
				}
				return String.valueOf((int)value);
			}
		});
		int[] colors = { color };

		// A new single-colour list replaces whatever the set held before.
		set.a_4 = new ArrayList<Integer>();
		for (int c: colors) {
			set.a_4.add(c);
		}
		set.d_4 = d.b.a.a.d.j.a.LEFT;

		return set;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tower_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
		case R.id.towerMenuReload:
			// The import screen is opened, and when this activity comes back to the front,
			// onRestart refreshes the chart from the database.
			startActivity(new Intent(this, TowerImportActivity.class));
			break;
		case R.id.towerMenuInvisibleZero:
			// The menu item's checked state is the source of truth: it is flipped first and then
			// copied into the flag before rebuilding.
			item.setChecked(! item.isChecked());
			invisibleZero = item.isChecked();
			refreshChart();
			chart.setVisibleXRangeMinimum(7f);
			break;
		case R.id.towerMenuMeterNotation:
			item.setChecked(! item.isChecked());
			meterNotation = item.isChecked();
			refreshChart();
			chart.setVisibleXRangeMinimum(7f);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
