package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dratavik.iidxviewer.ListActivity;
import com.dratavik.iidxviewer.R;

import java.util.ArrayList;
import java.util.Objects;

public final class PageJumpClickListener implements DialogInterface.OnClickListener {
    public final ListActivity.PagerClickListener owner;
    public final EditText pageInput;

    public PageJumpClickListener(ListActivity.PagerClickListener pagerClickListener, EditText editText) {
        this.owner = pagerClickListener;
        this.pageInput = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListActivity.PagerClickListener pagerClickListener = this.owner;
        EditText editText = this.pageInput;
        Objects.requireNonNull(pagerClickListener);
        // Empty input does nothing. Non-numeric text makes parseInt throw NumberFormatException.
        if (!editText.getText().toString().equals("")) {
            ListActivity listActivity = pagerClickListener.listActivity;
            listActivity.currentPage = Integer.parseInt(editText.getText().toString());
            ListActivity listActivity2 = pagerClickListener.listActivity;
            int i2 = listActivity2.currentPage;
            // The page is clamped to 1..pageCount. With 7 pages, 0 becomes 1 and 99 becomes 7.
            if (i2 < 1) {
                listActivity2.currentPage = 1;
            } else {
                int i3 = listActivity2.pageCount;
                if (i2 > i3) {
                    listActivity2.currentPage = i3;
                }
            }
            pagerClickListener.pageLabel = pagerClickListener.listActivity.currentPage + " / " + pagerClickListener.listActivity.pageCount;
            pagerClickListener.listActivity.pageText.setText(pagerClickListener.pageLabel);
            ListActivity listActivity3 = pagerClickListener.listActivity;
            // The last page takes whatever rows remain. Other pages take linesPerPage rows; with
            // 20 per page, page 3 is rows 40 to 59.
            if (listActivity3.currentPage == listActivity3.pageCount) {
                ListActivity listActivity4 = pagerClickListener.listActivity;
                listActivity4.pageItems = new ArrayList(listActivity4.results.subList(listActivity4.linesPerPage * (listActivity4.currentPage - 1), listActivity4.results.size()));
            } else {
                ListActivity listActivity5 = pagerClickListener.listActivity;
                ArrayList<LaneData> arrayList = listActivity5.results;
                int i4 = listActivity5.linesPerPage * (listActivity5.currentPage - 1);
                listActivity5.pageItems = new ArrayList(arrayList.subList(i4, listActivity5.linesPerPage * listActivity5.currentPage));
            }
            ListActivity listActivity6 = pagerClickListener.listActivity;
            ListActivity listActivity7 = pagerClickListener.listActivity;
            // A new adapter is built for each jump, so the list shows only the rows of the chosen
            // page.
            listActivity6.adapter = new ScoreListAdapter(listActivity7, (ArrayList) listActivity7.pageItems, R.layout.search_list_row, listActivity7.state);
            pagerClickListener.listActivity.listView.setAdapter(pagerClickListener.listActivity.adapter);
        }
    }
}
