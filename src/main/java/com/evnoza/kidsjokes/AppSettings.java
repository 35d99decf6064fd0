/*
 * Keeps the app's persistent settings in the private SharedPreferences file "settings". Each
 * getter returns a fixed default when its key has never been written. Each setter builds one edit
 * and hands it to save, which picks the commit style by platform level.
 */
package com.evnoza.kidsjokes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Lint is silenced because each editor is committed inside save, not in the method that creates
 * it.
 */
@SuppressLint("CommitPrefEdits")
public final class AppSettings  {
	public static final String SHARED_PREFS_NAME = "settings";
	private SharedPreferences preferences;
    private Context context;

    protected AppSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPopUpSupressed() {
    	return preferences.getBoolean("PopUp Supressed", false);
    }
    public void setPopUpSupressed(boolean value) {
    	save(preferences.edit().putBoolean("PopUp Supressed", value));
    }
    
    /**
     * Defaults to 1 when absent; App.onCreate stores getStartCount() + 1, so the first launch
     * records 2.
     */
    public int getStartCount() {
    	return preferences.getInt("Start Count", 1);
    }
    public void setStartCount(int count) {
    	save(preferences.edit().putInt("Start Count", count));
    }
    
    public String getAppUrl() {
    	return preferences.getString("App URL", "http://app.example/home");
    }
    public void setAppUrl(String url) {
    	save(preferences.edit().putString("App URL", url));
    }
    
    public boolean isFirstRun() {
    	return preferences.getBoolean("isFirstRun", true);
    }
    public void setFirstRun(boolean value) {
    	save(preferences.edit().putBoolean("isFirstRun", value));
    }
    
    /**
     * Returns 0 when no version code has been stored.
     */
    public int getVersionCode() {
    	return preferences.getInt("versionCode", 0);
    }
    public void setVersionCode(int value) {
    	save(preferences.edit().putInt("versionCode", value));
    }
    
    /**
     * Below Gingerbread the change is written at once with commit; from Gingerbread on, apply
     * writes it in the background.
     */
    @SuppressLint("NewApi")
	private void save(SharedPreferences.Editor edit) {
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
    		edit.commit();
    	else 
    		edit.apply();
    }
}
