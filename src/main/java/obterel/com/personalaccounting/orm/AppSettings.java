/*
 * Wraps one private SharedPreferences file for app settings and exposes the last constructed
 * object through a static getInstance. The constructor opens the file, creates a single editor
 * that every setter reuses, and stores itself as the instance. An object must therefore be built
 * before any getInstance call, or that call returns null. Getters fall back to fixed defaults,
 * such as 10000000 for each limit, 8:00 for the note time and "0" for the currency.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public class AppSettings {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    /**
     * Overwritten by each constructor call, so the most recent object wins.
     */
    private static AppSettings instance;
    private long defaultLimit = 10000000;
    /**
     * Used as the default so getFontBase and getPrefRestoreValue return null when their key was
     * never written.
     */
    private static final String emptyKey = null;

    public AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("SAZEHACCOUNTING", mode);
        editor = prefs.edit();
        instance = this;
    }

    public static synchronized AppSettings getInstance() {
        return instance;
    }

    public void setNoteHour(int hour) {
        editor.putInt("HoureNote", hour);
        // commit writes synchronously and returns a success flag, which is ignored here; the
        // boolean setters use apply, which writes in the background.
        editor.commit();
    }

    public void setExpenseMax(long max) {
        editor.putLong("ExpenseMax", max);
        editor.commit();
    }

    public void setLoggedIn(Boolean login) {
        editor.putBoolean("IsLogin", login);
        editor.apply();
    }

    public void setBaseCurrency(String currency) {
        editor.putString("BaseCurrency", currency);
        editor.commit();
    }

    public String getBaseCurrency() {
        // An unset currency gives "0", which the adapters append after every formatted amount.
        return this.prefs.getString("BaseCurrency", "0");
    }

    public void setNoteMinute(int minute) {
        editor.putInt("MinuteNote", minute);
        editor.commit();
    }

    public void setIncomeMax(long max) {
        editor.putLong("IncomeMax", max);
        editor.commit();
    }

    public void setShowNotification(Boolean show) {

        editor.putBoolean("ShowNotification", show);
        editor.apply();
    }

    public void setPrefCreate(String backupFilename) {
        editor.putString("pref_create", backupFilename);
        editor.commit();
    }

    public long getExpenseMax() {
        return prefs.getLong("ExpenseMax", defaultLimit);
    }

    public void setExpensePersonMax(long max) {
        editor.putLong("ExpensePersonMax", max);
        editor.commit();
    }

    public void setShowNazar(Boolean visible) {
        editor.putBoolean("ShowNazar", visible);
        editor.apply();
    }

    public void setFontBase(String font) {
        editor.putString("FontBase", font);
        editor.commit();
    }

    public long getIncomeMax() {
        return prefs.getLong("IncomeMax", defaultLimit);
    }

    public void setIncomePersonMax(long max) {
        editor.putLong("IncomePersonMax", max);
        editor.commit();
    }

    public long getExpensePersonMax() {
        return prefs.getLong("ExpensePersonMax", defaultLimit);
    }

    public long getIncomePersonMax() {
        return prefs.getLong("IncomePersonMax", defaultLimit);
    }

    public int getNoteHour() {
        return prefs.getInt("HoureNote", 8);
    }

    public int getNoteMinute() {
        return prefs.getInt("MinuteNote", 0);
    }

    public String getPrefCreate() {
        return this.prefs.getString("pref_create", "");
    }

    public String getPrefRestoreValue() {
        return this.prefs.getString("pref_restore_value", emptyKey);
    }

    public String getFontBase() {
        return this.prefs.getString("FontBase", emptyKey);
    }

    /**
     * Loads a new Typeface from the asset file on every call; nothing is cached.
     */
    public Typeface getTypeface() {
        return Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf");
    }

    public boolean isShowNotification() {
        return this.prefs.getBoolean("ShowNotification", false);
    }

    public boolean isShowNazar() {
        // ShowNazar defaults to true, unlike ShowNotification, which defaults to false.
        return this.prefs.getBoolean("ShowNazar", true);
    }
}
