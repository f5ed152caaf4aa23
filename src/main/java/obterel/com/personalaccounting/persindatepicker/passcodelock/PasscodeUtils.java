/*
 * A static helper that AppLock uses to decide whether to remove the stored passcode.
 */
package obterel.com.personalaccounting.persindatepicker.passcodelock;

public class PasscodeUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
