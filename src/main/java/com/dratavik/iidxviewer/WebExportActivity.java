/*
 * Signs the user in with Google, turns the returned ID token into a credential for firebaseAuth,
 * and uploads locally stored play records, memos and tower data as one JSON object to a cloud
 * function. onCreate builds sign-in options around the web client id and attaches a ClickHandler
 * to every button. It also disables each export button when the newest stored date is no later
 * than the matching export timestamp kept in preferences. The sign-in result returns through
 * onActivityResult under RC_SIGN_IN. exportData takes a bit mask of EXPORT_* flags and passes the
 * prior button states, per-section row counts and newest exported dates to
 * WebExportCompleteListener.
 */
package com.dratavik.iidxviewer;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import d.c.a.b.b.a.d.c.m;
import d.c.b.a0.f_2;
import d.c.b.a0.g_2;
import d.c.b.a0.n;
import d.c.b.a0.u;
import d.c.b.j;
import d.c.b.t.o;
import d.c.b.t.r;
import app.ui.WebExportTowerClickListener;
import app.ui.WebExportRecordClickListener;
import app.ui.WebExportCompleteListener;
import app.ui.OpenSiteClickListener;
import app.ui.WebExportResultContinuation;
import app.ui.SignInCompleteListener;
import app.ui.ThemedActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebExportActivity extends ThemedActivity {
	/**
	 * Built once in onCreate from the customised options; the sign-in branch reads its context and
	 * options to build the sign-in intent, and sign-out calls its b().
	 */
	public d.c.a.b.b.a.d.a signInHelper;
	public Button webExportButton;
	public Button webTowerExportButton;
	/**
	 * Replaced by a new non-cancelable spinner on each exportData call; exportData itself never
	 * dismisses it.
	 */
	public ProgressDialog progressDialog;
	public FirebaseAuth firebaseAuth;
	public j firebaseApp;
	/**
	 * Bit flags for exportData, tested with a bitwise AND against NO_FLAGS; for example
	 * EXPORT_RECORD | EXPORT_TOWER = 5 exports records and tower data but no memos.
	 */
	public static final int NO_FLAGS = 0;
	public static final int EXPORT_RECORD = 0b1;
	public static final int EXPORT_MEMO = 0b10;
	public static final int EXPORT_TOWER = 0b100;

	@Override
	public void onStart() {
		super.onStart();
		// Check if user is signed in (non-null) and update UI accordingly.
		updateUI();
	}

	@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_export);
            setTitle("Web版にエクスポート");

            // Configure Google Sign In
            GoogleSignInOptions defaultOptions = GoogleSignInOptions.x;
            // Every field of the default options is copied, with the scopes copied into a new
            // HashSet, so the removals and additions below leave the shared defaults untouched.
            Objects.requireNonNull(defaultOptions, "null reference");
            Set scopes = new HashSet<>(defaultOptions.o);
            boolean serverAuthCodeRequested = defaultOptions.r;
            boolean forceCodeForRefreshToken = defaultOptions.s;
            String serverClientId = defaultOptions.t;
            Account account = defaultOptions.p;
            String hostedDomain = defaultOptions.u;
            Map extensions = GoogleSignInOptions.r(defaultOptions.v);
            String logSessionId = defaultOptions.w;
            String clientId = getString(R.string.default_web_client_id);
            d.c.a.b.c.a.e(clientId);
            // The condition holds when the defaults carry no server client id or carry the same id
            // as the web client.
            d.c.a.b.c.a.b(serverClientId == null || serverClientId.equals(clientId), "two different server client ids provided");
            // Scope A is dropped only when scope B is also present in the set.
            if (scopes.contains(GoogleSignInOptions.B)) {
                Scope scope = GoogleSignInOptions.A;
                if (scopes.contains(scope)) {
                    scopes.remove(scope);
                }
            }
            // The set gains scope z unless an account is set and no scope remains.
            if (account == null || !scopes.isEmpty()) {
                scopes.add(GoogleSignInOptions.z);
            }
            // Request an ID token for the web client
            GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                    serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);
            signInHelper = new d.c.a.b.b.a.d.a(this, gso);

            // Both firebaseAuth and the functions lookup in exportData use this same app instance.
            firebaseApp = MyApp.getFirebaseApp();
            firebaseAuth = FirebaseAuth.getInstance(firebaseApp);

            SignInButton signInButton = findViewById(R.id.btSignin);
            Button signOutButton = findViewById(R.id.btSignout);
            webExportButton = findViewById(R.id.btWebExport);
            webTowerExportButton = findViewById(R.id.btWebTowerExport);
            Button webTopButton = findViewById(R.id.btWebTop);
            Button webProfileButton = findViewById(R.id.btWebProfile);

            // Each button gets its own handler, but every handler works on the same outer
            // activity, and onClick dispatches on the view id.
            signInButton.setOnClickListener(new ClickHandler());
            signOutButton.setOnClickListener(new ClickHandler());
            webExportButton.setOnClickListener(new ClickHandler());
            webTowerExportButton.setOnClickListener(new ClickHandler());
            webTopButton.setOnClickListener(new ClickHandler());
            webProfileButton.setOnClickListener(new ClickHandler());

            signInButton.setSize(1);

            TextView textViewURL = findViewById(R.id.textViewURL);
            textViewURL.setText("https://app.example");
            textViewURL.setPaintFlags(textViewURL.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textViewURL.setTextColor(this.getColor(R.color.colorAccent));
            textViewURL.setOnClickListener(new OpenSiteClickListener(this));

            SQLiteDatabase database = MyApp.getDbHelper().getReadableDatabase();
            // UNION yields one row per distinct maximum and drops duplicates; for example, SP max
            // 1000 and DP max 1500 give two rows and lastPlayDate 1500, while equal maxima give a
            // single row with the same result.
            Cursor cursor = database.rawQuery("SELECT MAX(date) FROM SPplay_data UNION SELECT MAX(date) FROM DPplay_data", null);
            // Starts at -1 so that any stored date is larger.
            long lastPlayDate = -1L;
            while (cursor.moveToNext()) {
                lastPlayDate = Math.max(lastPlayDate, cursor.getLong(0));
            }
            cursor.close();

            cursor = database.rawQuery("SELECT MAX(date) FROM tower", null);
            long lastTowerDate = -1L;
            while (cursor.moveToNext()) {
                lastTowerDate = Math.max(lastTowerDate, cursor.getLong(0));
            }
            cursor.close();
            // With the debug preference on, both buttons stay enabled regardless of dates.
            if (!MyApp.getPreferences().getBoolean("debug", false)) {
                if (lastPlayDate <= MyApp.getPreferences().getLong("lastWebExport", 0)) {
                    webExportButton.setEnabled(false);
                }
                // Tower exports fall back to lastWebExport when lastWebTowerExport was never
                // saved; for example, lastWebExport 2000 and lastTowerDate 1800 leave the tower
                // button disabled.
                if (lastTowerDate <= MyApp.getPreferences().getLong("lastWebTowerExport", MyApp.getPreferences().getLong("lastWebExport", 0))) {
                    webTowerExportButton.setEnabled(false);
                }
            }
        }


	/**
	 * Hides the sign-in layout and shows currentUser.p() in the name label when firebaseAuth.f is
	 * non-null; otherwise it shows the layout again and leaves the label text as it was.
	 */
	public final void updateUI() {
		o currentUser = firebaseAuth.f;

		if (currentUser != null) {
			findViewById(R.id.clSignin).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvUserName)).setText("ログイン中のユーザー名: " + currentUser.p());
		} else {
			findViewById(R.id.clSignin).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			d.c.a.b.b.a.d.b_2 signInResult;
			// Without data the result carries Status.u; a missing account keeps the returned
			// status, or Status.u if none came back; a present account gets Status.s.
			if (data == null) {
				signInResult = new d.c.a.b.b.a.d.b_2(null, Status.u);
			} else {
				Status status = data.getParcelableExtra("googleSignInStatus");
				GoogleSignInAccount signInAccount = data.getParcelableExtra("googleSignInAccount");
				if (signInAccount == null) {
					signInResult = new d.c.a.b.b.a.d.b_2(null, status == null ? Status.u : status);
				} else {
					signInResult = new d.c.a.b.b.a.d.b_2(signInAccount, Status.s);
				}
			}
			GoogleSignInAccount resultAccount = signInResult.o;
			// The task holds the account only when signInResult.n.p() is true and the account is
			// non-null; otherwise it is a failed task.
			Task<GoogleSignInAccount> task = signInResult.n.p() && resultAccount != null
					? Tasks.forResult(resultAccount)
					: Tasks.forException(d.c.a.b.c.a.v(signInResult.n));
			try {
				// A failed task makes getResult throw the caught type, which is only logged, so
				// the UI stays unchanged.
				GoogleSignInAccount account = task.getResult(d.c.a.b.e.m.b_2.class);
				String idToken = account.p;
				// Field p of the account is used as the ID token, and the second argument stays
				// null.
				r credential = new r(idToken, null);

				firebaseAuth.b(credential)
					.addOnCompleteListener(this, new SignInCompleteListener(this));
			} catch (d.c.a.b.e.m.b_2 e) {
				Log.w("IIDX", "Google sign in failed", e);
			}
		}
	}

	/**
	 * Handles every button on the screen, with activity pointing at the enclosing instance.
	 */
	public class ClickHandler implements View.OnClickListener {
		public final WebExportActivity activity = WebExportActivity.this;

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.btSignin: {
				d.c.a.b.b.a.d.a client = activity.signInHelper;
				Context context = client.a_4;
				int mode = client.c();
				// modeIndex is mode minus one, so mode 3 gives the APPAUTH_SIGN_IN action, mode 4
				// gives the plain intent, and any other nonzero mode gives the NO_IMPL action.
				int modeIndex = mode - 1;
				if (mode == 0) {
					throw null;
				}
				// Pick the sign-in intent matching the available implementation
				Intent intent;
				if (modeIndex != 2) {
					if (modeIndex != 3) {
						GoogleSignInOptions options = (GoogleSignInOptions) client.d_4;
						m.a.a("getNoImplementationSignInIntent()");
						intent = m.a(context, options);
						intent.setAction("com.google.android.gms.auth.NO_IMPL");
					} else {
						intent = m.a(context, (GoogleSignInOptions) client.d_4);
					}
				} else {
					GoogleSignInOptions options = (GoogleSignInOptions) client.d_4;
					m.a.a("getFallbackSignInIntent()");
					intent = m.a(context, options);
					intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
				}
				// The result comes back to onActivityResult under the same request code.
				activity.startActivityForResult(intent, WebExportActivity.RC_SIGN_IN);
				break;
			}
			case R.id.btSignout:
				firebaseAuth.c();
				signInHelper.b();

				// Re-reads firebaseAuth.f after both sign-out calls to reset the layout.
				updateUI();
				break;
			case R.id.btWebExport: {
				// The export runs only through the OK text's WebExportRecordClickListener; the
				// cancel text is paired with null.
				c.b.c.f_2.a builder = new c.b.c.f_2.a(WebExportActivity.this);
				builder.a.d = "プレーデータ エクスポート";
				builder.b(R.string.export_web_dialog);
				AlertController.b_2 params = builder.a;
				params.g = "OK";
				params.h = new WebExportRecordClickListener(this);
				params.i = "キャンセル";
				params.j = null;
				builder.f();
				break;
			}
			case R.id.btWebTowerExport: {
				// Same confirmation flow as the record export, with WebExportTowerClickListener on
				// OK.
				c.b.c.f_2.a builder = new c.b.c.f_2.a(WebExportActivity.this);
				builder.a.d = "タワーデータ エクスポート";
				builder.b(R.string.export_web_tower_dialog);
				AlertController.b_2 params = builder.a;
				params.g = "OK";
				params.h = new WebExportTowerClickListener(this);
				params.i = "キャンセル";
				params.j = null;
				builder.f();
				break;
			}
			case R.id.btWebProfile: {
				o currentUser = firebaseAuth.f;
				// When firebaseAuth.f is null, the string concatenation ends the path with the
				// literal text null.
				WebExportActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/" + (currentUser != null ? currentUser.t() : null))));
				break;
			}
			case R.id.btWebTop:
				WebExportActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example")));
				break;
			}
		}
	}

	/**
	 * Button states are captured before both buttons are disabled, so the completion listener
	 * receives the states from before the export. Only the sections selected in flags are added to
	 * root and counted in bundle, and JSONException can come from any put.
	 */
	public void exportData(final int flags) throws JSONException {
		long lastPlayDate = -1L;
		long lastTowerDate = -1L;
		Bundle bundle = new Bundle();
		boolean recordButtonEnabled = webExportButton.isEnabled();
		boolean towerButtonEnabled = webTowerExportButton.isEnabled();

		webExportButton.setEnabled(false);
		webTowerExportButton.setEnabled(false);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("エクスポート中");
		progressDialog.setCancelable(false);
		progressDialog.show();
		final SQLiteDatabase database = MyApp.getDbHelper().getWritableDatabase();
		final JSONObject root = new JSONObject();

		// The pattern writes +09:00 as literal text, which matches Tokyo because it has no
		// daylight saving; epoch 0 formats as 1970-01-01 09:00:00+09:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss+09:00", Locale.JAPANESE);
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

		// These prefixes select the SP and DP tables; the table names are concatenated only from
		// these constants.
		final String[] playStyles = { "SP", "DP" };
        if ((flags & EXPORT_RECORD) != NO_FLAGS) {
            final JSONArray records = new JSONArray();
            root.put("records", records);
            for (int i = 0; i < 2; ++i) {
                Cursor cursor = database.rawQuery(
                    "SELECT music_id, difficulty, revision, date, ex_score, pgreat, great, miss_count, clear_type, play_count, play_version FROM " + playStyles[i] + "play_data", null);
                while (cursor.moveToNext()) {
                    JSONObject record = new JSONObject();
                    record.put("musicId", cursor.getInt(0));
                    // The column packs play style in the tens digit and difficulty in the units
                    // digit; 23 yields playStyle 2 and difficulty 3.
                    int playStyleAndDifficulty = cursor.getInt(1);
                    record.put("playStyle", playStyleAndDifficulty / 10);
                    record.put("difficulty", playStyleAndDifficulty % 10);
                    record.put("revision", cursor.getInt(2));
                    record.put("date", dateFormat.format(Long.valueOf(cursor.getLong(3))));
                    // Tracks the newest exported play date, which is handed to the completion
                    // listener.
                    lastPlayDate = Math.max(lastPlayDate, cursor.getLong(3));
                    record.put("score", cursor.getInt(4));
                    record.put("pGreat", cursor.getInt(5));
                    record.put("great", cursor.getInt(6));
                    // Caps the count; 70000 is sent as 65535.
                    record.put("missCount", Math.min(cursor.getInt(7), 65535));
                    record.put("clearType", cursor.getInt(8));
                    record.put("playCount", cursor.getInt(9));
                    record.put("playVersion", cursor.getInt(10));
                    records.put(record);
                }
                cursor.close();
            }
            bundle.putInt("records", records.length());
        }

        if ((flags & EXPORT_MEMO) != NO_FLAGS) {
            final JSONArray memos = new JSONArray();
            root.put("memo", memos);
            for (int i = 0; i < 2; ++i) {
                Cursor cursor = database.rawQuery("SELECT music_id, difficulty, memo, option FROM " + playStyles[i] + "play_memo", null);
                while (cursor.moveToNext()) {
                    JSONObject memo = new JSONObject();
                    // A row is skipped when its memo text is empty and its option is 0, so the
                    // memo count includes only rows that were sent.
                    if (!cursor.getString(2).equals("") || cursor.getInt(3) != 0) {
                        memo.put("musicId", cursor.getInt(0));
                        int playStyleAndDifficulty = cursor.getInt(1);
                        int playStyle = playStyleAndDifficulty / 10;
                        memo.put("playStyle", playStyle);
                        memo.put("difficulty", playStyleAndDifficulty % 10);
                        memo.put("revision", 1);
                        memo.put("memo", cursor.getString(2));
                        int options = cursor.getInt(3);
                        JSONObject optionsObject = new JSONObject();
                        // For play style 2, the three decimal digits are option1, option2 and
                        // flip, each sent minus one, with 0 sent as JSON null; 312 becomes option1
                        // 2, option2 null and flip 1.
                        if (playStyle == 2) {
                            int option1 = options / 100;
                            optionsObject.put("option1", option1 == 0 ? JSONObject.NULL : option1 - 1);
                            int option2 = options % 100 / 10;
                            optionsObject.put("option2", option2 == 0 ? JSONObject.NULL : option2 - 1);
                            int flip = options % 10;
                            optionsObject.put("flip", flip == 0 ? JSONObject.NULL : flip - 1);
                        } else {
                            // For other play styles, the whole value minus one is sent; 4 becomes
                            // 3 and 0 becomes null.
                            optionsObject.put("option1", options == 0 ? JSONObject.NULL : options - 1);
                        }
                        memo.put("option", optionsObject);
                        memos.put(memo);
                    }
                }
                cursor.close();
            }
            bundle.putInt("memo", memos.length());
        }

		if ((flags & EXPORT_TOWER) != NO_FLAGS) {
			final JSONArray towers = new JSONArray();
			root.put("tower", towers);
			Cursor cursor = database.rawQuery("SELECT date, version, keys, scratches ,total_keys, total_scratches FROM tower", null);
			while (cursor.moveToNext()) {
				JSONObject tower = new JSONObject();
				tower.put("date", dateFormat.format(Long.valueOf(cursor.getLong(0))));
				lastTowerDate = Math.max(lastTowerDate, cursor.getLong(0));
				tower.put("version", cursor.getInt(1));
				tower.put("dailyKeys", cursor.getInt(2));
				tower.put("dailyScratches", cursor.getInt(3));
				// Putting a Java null removes the key in org.json, so a NULL total leaves the key
				// absent instead of sending JSON null.
				tower.put("totalKeys", cursor.isNull(4) ? null : Integer.valueOf(cursor.getInt(4)));
				tower.put("totalScratches", cursor.isNull(5) ? null : Integer.valueOf(cursor.getInt(5)));
				towers.put(tower);
			}
			cursor.close();
			bundle.putInt("tower", towers.length());
		}

		// Look up the functions instance for the asia-northeast1 region
		j app = firebaseApp;
		d.c.a.b.c.a.i(app, "You must call FirebaseApp.initializeApp first.");
		app.a();
		d.c.b.a0.r component = app.d_4.a(d.c.b.a0.r.class);
		d.c.a.b.c.a.i(component, "Functions component does not exist.");
		n functions;
		// The region instance is read from component.a and, when absent, created with
		// component.b.a and stored, all under the component's lock so concurrent callers share one
		// instance.
		synchronized (component) {
			functions = component.a.get("asia-northeast1");
			if (functions == null) {
				functions = component.b.a("asia-northeast1");
				component.a.put("asia-northeast1", functions);
			}
		}
		Objects.requireNonNull(functions);
		u callOptions = new u();
		// Each stage starts after the previous one on functions.d_4: first g_2, then f_2 with the
		// function name importRecord-app, the root payload and the call options.
		// WebExportResultContinuation maps the outcome before the listener gets the saved button
		// states, counts and newest dates.
		n.i.getTask().continueWithTask(functions.d_4, new g_2(functions))
			.continueWithTask(functions.d_4, new f_2(functions, "importRecord-app", root, callOptions))
			.continueWith(WebExportResultContinuation.INSTANCE)
			.addOnCompleteListener(new WebExportCompleteListener(this, recordButtonEnabled, towerButtonEnabled, bundle, lastPlayDate, lastTowerDate));
	}

	/**
	 * The request code used by both startActivityForResult and onActivityResult.
	 */
	public static final int RC_SIGN_IN = 9001;
}
