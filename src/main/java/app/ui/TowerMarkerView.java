/*
 * Chart marker view built from layoutResource, holding a count label and a date label. a sets the
 * count to e.b() in the default number format and the date to the dates value for key e.j(),
 * formatted as yy/MM/dd, then calls the superclass. getOffset places the view centred on the point
 * and fully above it.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.dratavik.iidxviewer.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

@SuppressLint({"ViewConstructor"})
public class TowerMarkerView extends d.b.a.a.d.h_2 {
	public final Map<Long, Long> dates;
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
	public final TextView countText;
	public final TextView dateText;

	public TowerMarkerView(Context context, int layoutResource, Map<Long, Long> dates) {
		super(context, layoutResource);
		this.dates = dates;
		this.countText = this.findViewById(R.id.tvCount);
		this.dateText = this.findViewById(R.id.tvDate);
	}

	@Override
	public void a(d.b.a.a.e.m e, d.b.a.a.g.d_2 d) {
		this.countText.setText(NumberFormat.getNumberInstance().format(e.b()));
		// The map needs an entry for each key e.j() gives, because the looked-up value goes
		// straight to the formatter.
		this.dateText.setText(this.dateFormat.format(this.dates.get((long) e.j())));
		super.a(e, d);
	}

	@Override
	public d.b.a.a.m.d_2 getOffset() {
		// Width is halved in int arithmetic before the cast, so a width of 101 and a height of 40
		// give (-50.0, -40.0).
		d.b.a.a.m.d_2 offset = new d.b.a.a.m.d_2(-((float) (this.getWidth() / 2)), -((float) this.getHeight()));
		return offset;
	}
}
