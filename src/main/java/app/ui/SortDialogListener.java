/*
 * Applies the choices from a sort dialog's three key/order spinner pairs to a ListActivity. Each
 * key position indexes SearchActivity.SORT_COLUMNS and each order position indexes SORT_ORDERS.
 * The six strings are stored in sortColumns as key, order pairs and joined into orderClause. The
 * list is then reloaded and its page shown again.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.dratavik.iidxviewer.ListActivity;
import com.dratavik.iidxviewer.SearchActivity;

/**
 * 並び替え項目ダイアログのリスナー
 */
public final class SortDialogListener implements DialogInterface.OnClickListener {
    public final Spinner keySpinner1, keySpinner2, keySpinner3, orderSpinner1, orderSpinner2, orderSpinner3;
    public final ListActivity listActivity;

    public SortDialogListener(ListActivity listActivity, Spinner key1, Spinner order1, Spinner key2, Spinner order2,
                              Spinner key3, Spinner order3) {
        this.listActivity = listActivity;
        this.keySpinner1 = key1;
        this.orderSpinner1 = order1;
        this.keySpinner2 = key2;
        this.orderSpinner2 = order2;
        this.keySpinner3 = key3;
        this.orderSpinner3 = order3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ListActivity la = listActivity;

        String[] cl = SearchActivity.SORT_COLUMNS;
        String[] ol = SearchActivity.SORT_ORDERS;

        la.sortColumns[0] = cl[keySpinner1.getSelectedItemPosition()];
        la.sortColumns[1] = ol[orderSpinner1.getSelectedItemPosition()];
        la.sortColumns[2] = cl[keySpinner2.getSelectedItemPosition()];
        la.sortColumns[3] = ol[orderSpinner2.getSelectedItemPosition()];
        la.sortColumns[4] = cl[keySpinner3.getSelectedItemPosition()];
        la.sortColumns[5] = ol[orderSpinner3.getSelectedItemPosition()];

        // Each key is concatenated straight onto its order string, and the pairs are joined by
        // commas in spinner order. The first spinner pair is therefore the primary sort.
        la.orderClause = " ORDER BY " +
                la.sortColumns[0] + la.sortColumns[1] + "," +
                la.sortColumns[2] + la.sortColumns[3] + "," +
                la.sortColumns[4] + la.sortColumns[5];

        // 再読み込み
        la.loadResults(false);
        la.showPage();
    }
}
