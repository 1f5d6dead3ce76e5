/*
 * Shows one chart's title, artist and genre, read from a bundle under key data, and lists its play
 * history from SQLite, newest first. onCreateView reads songInfo, fills the three text views, then
 * queries plays matching the chart's music, difficulty and revision and hands them to a
 * ChartListAdapter. Long-pressing any of the three text views copies its text to the clipboard and
 * shows a toast.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dratavik.iidxviewer.MyApp;
import com.dratavik.iidxviewer.R;

import java.util.ArrayList;

public class MusicDetailFragment extends Fragment {

	public LaneData songInfo;
	public TextView titleView, artistView, genreView;
	public ListView historyList;

	/**
	 * Set in P and read by the clipboard listener, so it must be set before any long press.
	 */
	public Context context;

	@Override
	public void P(Bundle savedInstanceState) {
		super.P(savedInstanceState);
		context = m();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_details_history, container, false);

		// Every later step dereferences songInfo, so the bundle must hold a parcel under data.
		songInfo = this.r.getParcelable("data");

		titleView = view.findViewById(R.id.tvTitle);
		artistView = view.findViewById(R.id.tvArtist);
		genreView = view.findViewById(R.id.tvGenre);
		historyList = view.findViewById(R.id.lvHistory);

		titleView.setText(songInfo.title);
		artistView.setText(songInfo.artist);
		genreView.setText(songInfo.genre);

		titleView.setOnLongClickListener(new ClipboardLongClickListener());
		artistView.setOnLongClickListener(new ClipboardLongClickListener());
		genreView.setOnLongClickListener(new ClipboardLongClickListener());

		View header = View.inflate(m(), R.layout.history_list_row, null);

		// The header reuses the row layout, is added before setAdapter and is not selectable.
		historyList.addHeaderView(header, null, false);

		ArrayList<LaneData> list = new ArrayList<>();

		// 譜面のプレー履歴の取得
		SQLiteDatabase db = MyApp.getDbHelper().getWritableDatabase();
		// The style name of songInfo (SP or DP) is used as the table-name prefix for both the play_data and
		// chart tables. The join matches music_id, difficulty and revision, so each play gets the
		// chart of the same revision. LEFT OUTER keeps plays that have no matching chart row.
		StringBuilder sb = new StringBuilder().append("SELECT * FROM ");
		sb.append(songInfo.getStyleName()).append("play_data LEFT OUTER JOIN ");
		sb.append(songInfo.getStyleName()).append("chart ON ");
		sb.append(songInfo.getStyleName()).append("play_data.music_id = ");
		sb.append(songInfo.getStyleName()).append("chart.music_id AND ");
		sb.append(songInfo.getStyleName()).append("play_data.difficulty = ");
		sb.append(songInfo.getStyleName()).append("chart.difficulty AND ");
		sb.append(songInfo.getStyleName()).append("play_data.revision = ");
		sb.append(songInfo.getStyleName()).append("chart.revision ");
		sb.append(" WHERE ");
		sb.append(songInfo.getStyleName()).append("play_data.music_id = ");
		// The ids are appended as plain numbers: with style SP, music 100, difficulty 13 and
		// revision 2 the WHERE clause reads SPplay_data.music_id = 100 AND SPplay_data.difficulty
		// = 13 AND SPplay_data.revision = 2.
		sb.append(songInfo.musicId).append(" AND ");
		sb.append(songInfo.getStyleName()).append("play_data.difficulty = ");
		sb.append(songInfo.difficulty).append(" AND ");
		sb.append(songInfo.getStyleName()).append("play_data.revision = ");
		sb.append(songInfo.revision);
		sb.append(" ORDER BY date DESC");

		String query = sb.toString();

		// The database is closed in finally even when the query throws.
		try {
			Cursor c = db.rawQuery(query, null);
			while (c.moveToNext()) {
				// Each cursor row, play data plus joined chart columns, becomes one LaneData.
				list.add(new LaneData(c));
			}
			c.close();
		} finally {
			db.close();
		}

		ChartListAdapter adapter = new ChartListAdapter(m(), list, R.layout.history_list_row);
		historyList.setAdapter(adapter);

		return view;
	}

	//クリップボードにコピー
	public class ClipboardLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Picks the text to copy by the pressed view's id; every branch returns true,
			// consuming the long press, and a toast appears only when one of the three ids
			// matched.
			int id = v.getId();
			boolean ret = true;
			String text = "";

			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			if (id == R.id.tvTitle) {
				clipboard.setPrimaryClip(ClipData.newPlainText("", songInfo.title));
				text = "タイトルをコピーしました。";
			} else if (id == R.id.tvArtist) {
				clipboard.setPrimaryClip(ClipData.newPlainText("", songInfo.artist));
				text = "アーティストをコピーしました。";
			} else if (id == R.id.tvGenre) {
				clipboard.setPrimaryClip(ClipData.newPlainText("", songInfo.genre));
				text = "ジャンルをコピーしました。";
			} else {
				ret = true;
			}

			if (!text.isEmpty()) {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}

			return ret;
		}

	}
}
