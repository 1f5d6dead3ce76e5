/*
 * Keeps app-wide objects in static fields that are filled once in Application.onCreate, before any
 * activity starts. Every static getter returns null until then, so callers such as MemoActivity
 * depend on the app having been created.
 */
package com.dratavik.iidxviewer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ui.DatabaseHelper;
import app.ui.MaintenanceCheckListener;

// アプリ全体で共有する設定、データベース、Firebase を保持する
public class MyApp extends Application {
    public static MyApp instance;
    public static FirebaseRemoteConfig remoteConfig;
    private static Context context;
    private static SharedPreferences preferences;
    private static DatabaseHelper dbHelper;
    private static FirebaseAnalytics analytics;
    private static d.c.b.j firebaseApp;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // 設定画面と同じデフォルトの SharedPreferences を使う
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // DatabaseHelper のコンストラクタが設定を読むため、設定の後に作る
        dbHelper = new DatabaseHelper(context);
        firebaseApp = d.c.b.j.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // MaintenanceCheckListener.instance is attached as the completion listener of the task
        // this call returns, so it runs once that task finishes.
        remoteConfig.a().addOnCompleteListener(MaintenanceCheckListener.instance);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public static Context getAppContext() {
        return context;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static d.c.b.j getFirebaseApp() {
        return firebaseApp;
    }

    /**
     * Converts using the application context, so no activity is needed, but the conversion only
     * works after onCreate has set context.
     */
    public static int dpToPx(int dp) {
        return DetailsActivity.dpToPx(dp, context);
    }
}
