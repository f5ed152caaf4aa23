package obterel.com.personalaccounting.persindatepicker.passcodelock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obterel.com.personalaccounting.orm.AppController;

/**
 * The app's passcode, kept in the default preferences.
 */
public class AppLock {

    private static final String PASSCODE_KEY = "passcode";

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
    }

    public boolean isPasscodeSet() {
        return prefs().contains(PASSCODE_KEY);
    }
}
