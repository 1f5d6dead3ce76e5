/*
 * Hosts the app's settings screen and carries out the actions that its entries trigger.
 * PreferencesFragment builds the preference tree in B0, attaches input filters, validators and
 * summary providers to the numeric entries, and hands itself to every actionable key. Its e method
 * switches on the tapped key to open confirmation or information dialogs, start other activities,
 * reload master data or build the sort-order dialog. The static activity field is set in onCreate
 * and read by the fragment's handlers, so onCreate must run before any tap. The database_download
 * entry asks the user for a target document under request code 1002, and onActivityResult copies
 * the database file into it.
 */
package com.dratavik.iidxviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import c.l.b.r;
import c.l.b.z;
import c.s.f_2;
import c.s.g_2;
import c.s.j;

import app.ui.TwoDigitInputFilter;
import app.ui.ThreeDigitInputFilter;
import app.ui.ShareInfoClickListener;
import app.ui.ListPreferenceChangeListener;
import app.ui.SettingsNoOpClickListener;
import app.ui.SqlDeleteClickListener;
import app.ui.NoOpClickListener;
import app.ui.NoOpDialogClickListener;
import app.ui.ResetDatabaseClickListener;
import app.ui.EmptyClickListener;
import app.ui.SpDeleteClickListener;
import app.ui.LinePerPageSummaryProvider;
import app.ui.SortPreferenceSaveListener;
import app.ui.IntegerValidator;
import app.ui.DatabaseHelper;
import app.ui.SummaryTextProvider;
import app.ui.SettingsDialogClickListener;
import app.ui.UpdateMasterDataTask;
import app.ui.PreferenceNumberFilter;
import app.ui.TowerDeleteClickListener;
import app.ui.DpDeleteClickListener;
import app.ui.NoOpDialogListener;
import app.ui.ThemedActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends ThemedActivity {
    /**
     * Holds the most recently created instance and stays null until onCreate first runs; the
     * fragment uses it as the context for dialogs and views, for UpdateMasterDataTask, and, cast
     * to Activity, to request the save target.
     */
    public static Context activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        r fragmentManager =q();
        z transaction = new c.l.b.a(fragmentManager);
        transaction.f(R.id.settings, new PreferencesFragment());
        transaction.d();

        // Assigned as the last step of onCreate, so this instance receives the 1002 result that
        // onActivityResult handles.
        activity = this;
    }

    /**
     * Get the version name of the app
     * @return versionName of the app, empty string if retrieve process failed
     */
    public static String getVersionName() {
        // get app version names
        PackageManager pm = MyApp.getAppContext().getPackageManager();
        String pkgName = MyApp.getAppContext().getPackageName();
        // Stays empty when NameNotFoundException is caught, so the version category shows a blank
        // value and the export file name starts with an underscore.
        String versionName = "";
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) { }

        return versionName;
    }
    /**
     * B0 configures the inflated screen once, and e is invoked with each preference whose key it
     * handles; both read shared state only through MyApp and SettingsActivity.activity.
     */
    public static class PreferencesFragment extends f_2 implements Preference.e_2 {

        // default spinner selection
        public static final int defaultIndex = 0;

        @Override
        public void B0(Bundle savedInstanceState, String rootKey) {
            // inflate the preference hierarchy
            j manager = this.g0;
            // Throws instead of inflating when g0 is still null; the exception message states the
            // required call order.
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            // When rootKey is given, only that subtree is shown, and it must itself be a
            // PreferenceScreen or an IllegalArgumentException is thrown.
            PreferenceScreen inflated = manager.d(p(), R.xml.root_preferences, null);
            Preference root = inflated;
            if (rootKey != null) {
                root = inflated.I(rootKey);
                if (!(root instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen screen = (PreferenceScreen) root;
            PreferenceGroup current = this.g0.h;
            boolean changed;
            // The existing screen is replaced only when the new one differs; changed records this,
            // so the steps below are skipped when the same screen is set again.
            if (screen != current) {
                if (current != null) {
                    current.t();
                }
                this.g0.h = screen;
                changed = true;
            } else {
                changed = false;
            }
            // Runs only after an actual replacement with a non-null screen, and message 1 is not
            // queued again while one is still pending.
            if (changed && screen != null) {
                i0 = true;
                if (j0 && !l0.hasMessages(1)) {
                    l0.obtainMessage(1).sendToTarget();
                }
            }

            // set input filter and validator
            // lines per page
            ListPreference linePerPage = (ListPreference) g("line_per_page");
            linePerPage.r =
                    new ListPreferenceChangeListener(this, linePerPage);
            linePerPage.Y = LinePerPageSummaryProvider.INSTANCE;
            linePerPage.m();
            // list pager height
            EditTextPreference pagerHeight = (EditTextPreference) g
                    ("list_pager_height");
            // The pager height gets the general number filter, while the two image limits below
            // use two-digit and three-digit filters; all three share IntegerValidator and
            // SummaryTextProvider.
            pagerHeight.h0 = PreferenceNumberFilter.INSTANCE;
            // default values
            pagerHeight.b0 = y().getString(R.string.default_value, "56");
            pagerHeight.r =  IntegerValidator.instance;
            pagerHeight.Y = SummaryTextProvider.INSTANCE;
            pagerHeight.m();
            // click handling
            g("share_info").s  = this;
            // image settings
            EditTextPreference imageSplitLimit = (EditTextPreference) g
                    ("image_split_limit");
            // The split limit accepts at most two digits, for example 99, while the page limit
            // below accepts three, for example 999.
            imageSplitLimit.h0 = TwoDigitInputFilter.INSTANCE;
            imageSplitLimit.r =  IntegerValidator.instance;
            imageSplitLimit.Y = SummaryTextProvider.INSTANCE;
            imageSplitLimit.m();
            EditTextPreference imagePageLimit = (EditTextPreference) g
                    ("image_page_limit");
            imagePageLimit.h0 = ThreeDigitInputFilter.INSTANCE;
            imagePageLimit.r =  IntegerValidator.instance;
            imagePageLimit.Y = SummaryTextProvider.INSTANCE;
            imagePageLimit.m();
            // click handling
            g("default_sort").s  = this;
            g("textage_info").s = this;
            g("logout").s = this;
            g("data_transfer").s = this;
            g("data_delete").s = this;
            g("data_export").s = this;
            g("Twitter").s = this;
            Preference preference = g("web");
            preference.s = this;
            // Either remote flag alone is enough to put the web entry into maintenance. C is
            // changed only when it is still true, but the maintenance text is passed to F in both
            // cases.
            if (MyApp.remoteConfig.getBoolean("maintenanceMode")
                    || MyApp.remoteConfig.getBoolean("csvImportMaintenanceMode")) {
                // disable the web entry
                if (preference.C) {
                    preference.C = false;
                    preference.n(preference.G());
                    preference.m();
                }
                preference.F("現在Web版 IIDX Viewer はメンテナンス中です");
            }
            // The version string found at runtime is passed to F of the app_versions category.
            PreferenceCategory versionCategory = (PreferenceCategory) g("app_versions");
            String versionName = SettingsActivity.getVersionName();
            versionCategory.F(versionName);
            // show the debug category when debug mode is on
            if (MyApp.getPreferences().getBoolean("debug", false)) {
                // The category is looked up only when the stored debug flag is true, and the flag
                // defaults to false. J is set just once, and the remove-then-post pair keeps the
                // same runnable from being queued twice.
                PreferenceCategory debug = (PreferenceCategory) g("debug");
                if (!debug.J) {
                    debug.J = true;
                    Preference.c_2 listener = debug.T;
                    if (listener != null) {
                        g_2 adapter = (g_2) listener;
                        adapter.g.removeCallbacks(adapter.h);
                        adapter.g.post(adapter.h);
                    }
                }
            }

            // The data-management keys are bound last; these are the keys whose handlers in e
            // build delete dialogs, start the reload task or request the save target.
            g("data_reload").s = this;
            g("database_download").s = this;
            g("sql_delete").s = this;
            g("tower_delete").s = this;
            g("sp_delete").s = this;
            g("dp_delete").s = this;
        }

        /**
         * A null key would throw NullPointerException at the string switch. Keys with no case fall
         * through without action, and every path returns false.
         */
        @Override
        public boolean e(Preference
                                                 pref) {
            // interface for data manipulation
            DatabaseHelper helper = MyApp.getDbHelper();
            String key = pref.y;
            switch(key) {
                case "share_info": {
                    // The message view is looked up on what f() returns, so LinkMovementMethod can
                    // only be attached after f() is called; it makes links in the message respond
                    // to taps.
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.share_info);
                    builder.b(R.string.share_info_message);
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.g = "OK";
                    alertParams.h = ShareInfoClickListener.INSTANCE;
                    ((TextView) builder.f().findViewById(android.R.id.message))
                            .setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                }
                // Only an analytics event named web_link, with the link under the URL parameter,
                // is logged here; this case builds no intent.
                case "Twitter":
                    // log the link event
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", "https://twitter.com/example_account");
                    MyApp.getAnalytics().logEvent("web_link", bundle);
                    break;
                // The intent declared here stays in scope for the whole switch block, which is why
                // the data_export and web cases reassign it without declaring it again.
                case "logout":
                    // Logout intent
                    Intent intent = new Intent(m(), LogoutActivity
                            .class);
                    A0(intent);
                    break;
                // The four delete cases share one pattern: a data_delete title, a fixed message,
                // an OK listener built with the database helper, and a Cancel listener. Any
                // deletion happens only inside the OK listener and never in this method.
                case "sql_delete": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.data_delete);
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.f = "保存した検索条件が削除されます。よ" +
                                    "ろしいですか？";
                    alertParams.g = "OK";
                    alertParams.h = new SqlDeleteClickListener(helper);
                    alertParams.i = "Cancel";
                    alertParams.j = NoOpDialogListener.INSTANCE;
                    builder.f();
                    break;
                }
                case "tower_delete": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.data_delete);
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.f = "IIDXタワーデータが削除されます。よろしいですか？";
                    alertParams.g = "OK";
                    alertParams.h = new TowerDeleteClickListener(helper);
                    alertParams.i = "Cancel";
                    alertParams.j = NoOpClickListener.INSTANCE;
                    builder.f();
                    break;
                }
                case "dp_delete": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.data_delete);
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.f = "DPのプレーデータが削除されます。よろしいですか？";
                    alertParams.g = "OK";
                    alertParams.h = new DpDeleteClickListener(helper);
                    alertParams.i = "Cancel";
                    alertParams.j = EmptyClickListener.INSTANCE;
                    builder.f();
                    break;
                }
                case "sp_delete": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.data_delete);
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.f = "SPのプレーデータが削除されます。よろしいですか？";
                    alertParams.g = "OK";
                    alertParams.h = new SpDeleteClickListener(helper);
                    alertParams.i = "Cancel";
                    alertParams.j = NoOpDialogClickListener.INSTANCE;
                    builder.f();
                    break;
                }
                // The message resource is parsed as HTML so that its links become spans; the OK
                // button has a null listener, and the links become tappable once the view returned
                // by f() has its movement method set.
                case "data_transfer": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.data_transfer_info);
                    Spanned message = Html.fromHtml(y().getString(R.string
                                    .data_transfer_message));
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.f = message;
                    alertParams.g = "OK";
                    alertParams.h = null;
                    ((TextView) builder.f().findViewById(android.R.id.message))
                            .setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                }
                case "textage_info": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.textage_info);
                    Spanned message = Html.fromHtml(y().getString(R.string
                                    .textage_info_message));
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.f = message;
                    alertParams.g = "OK";
                    alertParams.h = null;
                    ((TextView) builder.f().findViewById(android.R.id.message))
                            .setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                }
                // The stored hash is overwritten before the task starts. apply() writes to disk
                // asynchronously but updates the in-memory preferences at once, so the task
                // already reads the empty value.
                case "data_reload":
                    // clear the stored master data hash
                    MyApp.getPreferences().edit().putString("master_data_hash", "")
                            .apply();
                    new UpdateMasterDataTask(activity).execute();
                    break;
                // Same confirmation pattern as the other deletes, but the message comes from a
                // string resource and the OK button runs ResetDatabaseClickListener.
                case "data_delete": {
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(pref.n_2);
                    builder.e(R.string.data_delete);
                    builder.b(R.string.delete_message);
                    AlertController.b_2 alertParams = builder.a;
                    alertParams.g = "OK";
                    alertParams.h = new ResetDatabaseClickListener(helper);
                    alertParams.i = "Cancel";
                    alertParams.j = SettingsNoOpClickListener.INSTANCE;
                    builder.f();
                    break;
                }
                case "data_export":
                    intent = new Intent(m(), DataExportActivity
                            .class);
                    A0(intent);
                    break;
                // Asks the user for a new openable SQLite document. Its suggested name is the
                // version with dots replaced by dashes, then an underscore and a ten-digit
                // yyMMddHHmm stamp; for example, version 1.2.3 gives 1-2-3_ followed by the stamp
                // and .db.
                case "database_download":
                    Intent fintent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    fintent.addCategory(Intent.CATEGORY_OPENABLE);
                    fintent.setType("application/vnd.sqlite3");
                    // timestamp for the file name
                    String timestamp =  new SimpleDateFormat("yyMMddHHmm")
                            .format(new Date());
                    String versionName = SettingsActivity.getVersionName();
                    versionName = versionName.replace('.', '-');
                    fintent.putExtra(Intent.EXTRA_TITLE, versionName + "_" + timestamp + ".db");
                    // let the user choose where to save the database
                    ((Activity) SettingsActivity.activity).startActivityForResult(fintent, 1002);
                    break;
                case "web":
                    intent = new Intent(m(), WebExportActivity
                            .class);
                    A0(intent);
                    break;
                // Builds three rows (i runs from 1 to 3). Each row holds, in this order, a label,
                // a column spinner and a direction spinner.
                case "default_sort":
                    LinearLayout layout = new LinearLayout(SettingsActivity.activity);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    for (int i = 1; i < 4; i++) {
                        TextView col = new TextView(SettingsActivity.activity);
                        col.setText("第" + i + "条件");
                        Spinner colSpin =
                                new Spinner(SettingsActivity.activity);
                        ArrayAdapter<String> adp  = new
                                ArrayAdapter<>(
                                SettingsActivity.activity,
                                R.layout.spinner_item,
                                SettingsActivity.activity.getResources().getStringArray(R
                                        .array.sort_list)
                        );
                        adp.setDropDownViewResource(R.layout
                                .spinner_dropdown_item);
                        colSpin.setAdapter(adp);
                        LinearLayout.LayoutParams spp = new
                                LinearLayout
                                .LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        // A width of 0 with weight 1 lets the column spinner take the space left
                        // over by the label and the direction spinner.
                        spp.weight = 1;
                        spp.width = 0;

                        Spinner dir = new Spinner(SettingsActivity.activity);
                        // apply array adapter
                        ArrayAdapter<String> diradp = new
                                ArrayAdapter<>(
                                SettingsActivity.activity,
                                R.layout.spinner_item,
                                SettingsActivity.activity.getResources().getStringArray(R
                                        .array.sort_direction)
                        );
                        diradp.setDropDownViewResource(R.layout
                                .spinner_dropdown_item);
                        dir.setAdapter(diradp);

                        LinearLayout sl = new LinearLayout(SettingsActivity
                                .activity);
                        // column layout
                        sl.setOrientation(LinearLayout.HORIZONTAL);
                        sl.addView(col);
                        sl.addView(colSpin, spp);
                        sl.addView(dir);
                        // row margins
                        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        mp.setMargins(
                                //left, top
                                MyApp.dpToPx(8), MyApp.dpToPx(8),
                                //right, bottom
                                MyApp.dpToPx(4), MyApp.dpToPx(0)
                        );
                        sl.setLayoutParams(mp);
                        layout.addView(sl);
                    }
                    LinearLayout.LayoutParams params = new
                            LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // padding setting
                    layout.setPadding(
                            //left
                            MyApp.dpToPx(4),
                            //top
                            MyApp.dpToPx(8),
                            //right
                            MyApp.dpToPx(4),
                            //bottom
                            MyApp.dpToPx(4));
                    layout.setLayoutParams(params);
                    // spinners of each row
                    Spinner scol = (Spinner) ((LinearLayout) layout
                            .getChildAt(0)).getChildAt(1);
                    Spinner scol1 = (Spinner) ((LinearLayout) layout
                            .getChildAt(1)).getChildAt(1);
                    Spinner scol2 = (Spinner) ((LinearLayout)layout
                            .getChildAt(2)).getChildAt(1);
                    Spinner sdir = (Spinner) ((LinearLayout) layout
                            .getChildAt(0)).getChildAt(2);
                    Spinner sdir1 = (Spinner) ((LinearLayout) layout
                            .getChildAt(1)).getChildAt(2);
                    Spinner sdir2 = (Spinner) ((LinearLayout) layout
                            .getChildAt(2)).getChildAt(2);
                    // initialize
                    SharedPreferences prf = MyApp.getPreferences();
                    // set column spinners
                    scol.setSelection(Integer.parseInt(
                            prf.getString("sort1st_column",
                                    String.valueOf(
                                            defaultIndex))
                    ));
                    sdir.setSelection(Integer.parseInt(
                            prf.getString("sort1st_direction",
                                    String.valueOf(
                                            defaultIndex))
                    ));
                    scol1.setSelection(Integer.parseInt(
                            prf.getString("sort2nd_column",
                                    String.valueOf(
                                            defaultIndex))
                    ));
                    sdir1.setSelection(Integer.parseInt(
                            prf.getString("sort2nd_direction",
                                    String.valueOf(
                                            defaultIndex))
                    ));
                    scol2.setSelection(Integer.parseInt(
                            prf.getString("sort3rd_column",
                                    String.valueOf(
                                            defaultIndex))
                    ));
                    sdir2.setSelection(Integer.parseInt(
                            prf.getString("sort3rd_direction",
                                    String.valueOf(
                                            defaultIndex))
                    ));
                    // The built layout becomes the dialog's custom view. Only OK stores the
                    // choices, through SortPreferenceSaveListener, which gets the preferences and
                    // all six spinners in row order.
                    c.b.c.f_2.a builder = new c.b.c.f_2.a(SettingsActivity.activity);
                    builder.e(R.string.sort_dialog);
                    AlertController.b_2 sortParams = builder.a;
                    sortParams.s = layout;
                    sortParams.g = "OK";
                    sortParams.h = new SortPreferenceSaveListener
                                            (prf, scol, sdir, scol1,
                                                    sdir1, scol2, sdir2);
                    sortParams.i = "Cancel";
                    sortParams.j = SettingsDialogClickListener.INSTANCE;
                    builder.f();
                    break;
            }
            return false;
        }
    }

    /**
     * Writes a copy of the database to the document chosen by the user
     * @param requestCode request identifier
     * @param resultCode result send back from the child activity
     * @param data data to return
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the save-target request with RESULT_OK is handled; a cancelled picker or any other
        // request code leaves this method without doing anything.
        if(requestCode == 1002 && resultCode == RESULT_OK) {
            // database file path
            if (data.getData() != null) {
                Uri uri = data.getData();

                // grant access to target
                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                    if (os != null) {
                        // source file
                        File sourceFile =
                                MyApp.getAppContext().getDatabasePath("IIDXDATA.db");
                        FileInputStream fis = new FileInputStream(sourceFile);
                        // Copies in 1024-byte chunks until read returns -1; for example, a
                        // 2500-byte file is written as 1024, 1024 and 452 bytes.
                        int len; byte[] b = new byte[1024];
                        while ((len = fis.read(b)) > 0) {
                            os.write(b, 0, len);
                        }

                        os.close();
                        fis.close();
                    }
                }
                catch (Exception e) {
                    // Any failure while opening, reading or writing is printed and then reported
                    // to the user with a long toast, so the method returns without throwing.
                    e.printStackTrace();
                    Toast.makeText(this, "データベースの保存に失敗しました。", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
