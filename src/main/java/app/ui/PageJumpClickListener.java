/*
 * Handles the confirm button of the page-jump dialog. It reads the typed page, clamps it to
 * 1..pageCount and writes "current / total" into the page label. It then rebuilds the list adapter
 * over that page's slice of results. Empty text leaves the page, label and list unchanged.
 */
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
        if (!editText.getText().toString().equals("")) {
            ListActivity listActivity = pagerClickListener.listActivity;
            listActivity.currentPage = Integer.parseInt(editText.getText().toString());
            int page = listActivity.currentPage;
            // Example: with pageCount 3, typing 7 gives page 3, and typing 0 or a negative number
            // gives page 1.
            if (page < 1) {
                listActivity.currentPage = 1;
            } else {
                int pageCount = listActivity.pageCount;
                if (page > pageCount) {
                    listActivity.currentPage = pageCount;
                }
            }
            pagerClickListener.pageLabel = pagerClickListener.listActivity.currentPage + " / " + pagerClickListener.listActivity.pageCount;
            pagerClickListener.listActivity.pageText.setText(pagerClickListener.pageLabel);
            // The last page ends at results.size() because it may be shorter than the others. With
            // 20 lines per page and 45 results, page 3 takes 40..45 and page 2 takes 20..40.
            if (listActivity.currentPage == listActivity.pageCount) {
                // The slice is copied into a new ArrayList, so the adapter holds its own list and
                // not a view backed by results.
                listActivity.pageItems = new ArrayList<>(listActivity.results.subList(listActivity.linesPerPage * (listActivity.currentPage - 1), listActivity.results.size()));
            } else {
                listActivity.pageItems = new ArrayList<>(listActivity.results.subList(listActivity.linesPerPage * (listActivity.currentPage - 1), listActivity.linesPerPage * listActivity.currentPage));
            }
            // A fresh adapter is built for every jump and then set on the list view, replacing the
            // previous one.
            listActivity.adapter = new ScoreListAdapter(listActivity, listActivity.pageItems, R.layout.search_list_row, listActivity.state);
            pagerClickListener.listActivity.listView.setAdapter(pagerClickListener.listActivity.adapter);
        }
    }
}
