/*
 * Walks the app's passcode lock through the settings screen. It sets a code by entering it and
 * repeating it, then checks that the splash routes to the unlock screen, which rejects a wrong
 * code and opens the main screen on the right one. It also removes the code, and checks erasing, a
 * repeat that does not match, and a wrong current code. The lock's state lives in the AppLock held
 * by the PasscodeLock singleton, so what one screen sets is what the splash and later screens
 * read.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import obterel.com.personalaccounting.persindatepicker.passcodelock.AppLock;
import obterel.com.personalaccounting.persindatepicker.passcodelock.PasscodeLock;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * KEYS is indexed by digit value, so type() turns '0' to '9' into button taps; any other
     * character falls outside the array.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            a.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the four pin fields, so empty fields read as "" and one entered digit reads as "1".
     */
    private static String pin(Activity a) {
        return text(a, R.id.pincode_1) + text(a, R.id.pincode_2) + text(a, R.id.pincode_3) + text(a, R.id.pincode_4);
    }

    /** Opens the settings screen and taps its passcode button. */
    private static PasscodeManagePasswordActivity managePasscode() {
        // A new settings screen is built on each call, so the manage screen it opens starts in the
        // mode that matches the lock's current state: setting a code or removing one.
        setting settings = Robolectric.buildActivity(setting.class).setup().get();
        settings.findViewById(R.id.btnPasscode).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasscodeManagePasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PasscodeManagePasswordActivity.class, next).setup().get();
    }

    /** Starts the app at the splash and returns the screen it opens once its delay has passed. */
    private static Intent start() {
        // Granting every permission first stops the splash from asking, so it moves on by its
        // timer alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Four seconds is enough for the splash delay to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aPasscodeSetInTheSettingsLocksTheStartUntilTheRightCodeAndIsClearedThere() {
        AppLock lock = PasscodeLock.getInstance().getAppLock();
        PasscodeManagePasswordActivity manage = managePasscode();
        assertEquals("رمز جدید را وارد کنید", text(manage, R.id.top_message));
        type(manage, "2580");
        // The first four digits move on to the repeat prompt and clear the fields. The lock is not
        // set until the repeat matches.
        assertEquals("رمز را دوباره وارد کنید", text(manage, R.id.top_message));
        assertEquals("", pin(manage));
        assertFalse(lock.isPasscodeSet());
        type(manage, "2580");
        assertTrue(manage.isFinishing());
        assertTrue(lock.isPasscodeSet());

        Intent next = start();
        // With a code set, the splash starts the unlock screen instead of the main screen.
        assertEquals(PasscodeUnlockActivity.class.getName(), next.getComponent().getClassName());
        PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class, next).setup().get();
        // A wrong code shows a toast, keeps the screen open, starts nothing and clears the fields.
        type(unlock, "1234");
        assertEquals(unlock.getString(R.string.passcode_wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        assertEquals("", pin(unlock));
        type(unlock, "2580");
        assertTrue(unlock.isFinishing());
        assertEquals(main2layout.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());

        manage = managePasscode();
        // With a code now set, the manage screen asks for the current code, and entering it
        // correctly removes the lock.
        assertEquals("رمز فعلی را برای حذف وارد کنید", text(manage, R.id.top_message));
        type(manage, "2580");
        assertTrue(manage.isFinishing());
        assertFalse(lock.isPasscodeSet());
        // With no code set, the splash goes straight to the main screen again.
        assertEquals(main2layout.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void eraseStepsBackAFieldAMismatchedRepeatStartsOverAndAWrongCurrentCodeKeepsThePasscode() {
        AppLock lock = PasscodeLock.getInstance().getAppLock();
        PasscodeManagePasswordActivity manage = managePasscode();
        type(manage, "12");
        manage.findViewById(R.id.button_erase).performClick();
        // Erase removes only the last digit, so "12" becomes "1".
        assertEquals("1", pin(manage));
        type(manage, "345");
        // "345" completes the first entry as 1345, and "1346" as the repeat does not match. The
        // screen warns, returns to the new-code prompt and sets nothing.
        type(manage, "1346");
        assertEquals(manage.getString(R.string.passcode_wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertEquals("رمز جدید را وارد کنید", text(manage, R.id.top_message));
        assertFalse(manage.isFinishing());
        assertFalse(lock.isPasscodeSet());
        // Eight digits are a new code of 1346 followed by a matching repeat, so the lock is set.
        type(manage, "13461346");
        assertTrue(lock.checkPasscode("1346"));

        manage = managePasscode();
        // In removal mode, a wrong current code warns and leaves the stored code unchanged.
        type(manage, "1345");
        assertEquals(manage.getString(R.string.passcode_wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertFalse(manage.isFinishing());
        assertTrue(lock.checkPasscode("1346"));
    }
}
