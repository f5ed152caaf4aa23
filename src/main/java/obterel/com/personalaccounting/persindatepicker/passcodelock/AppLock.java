/*
 * Reads and writes one string under PASSCODE_KEY, fetching the application's preferences again on
 * each call. A blank passcode removes the key, so both isPasscodeSet and checkPasscode then see no
 * passcode.
 */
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

    /** Sets the passcode; a blank one clears it. */
    public void setPasscode(String passcode) {
        if (PasscodeUtils.isBlank(passcode)) {
            // apply updates the in-memory values at once, so a check made right after sees the
            // change.
            prefs().edit().remove(PASSCODE_KEY).apply();
        } else {
            prefs().edit().putString(PASSCODE_KEY, passcode).apply();
        }
    }

    public boolean checkPasscode(String passcode) {
        // With no key stored, every input fails, including the empty string that getString's
        // default would otherwise match.
        return isPasscodeSet() && prefs().getString(PASSCODE_KEY, "").equals(passcode);
    }
}
