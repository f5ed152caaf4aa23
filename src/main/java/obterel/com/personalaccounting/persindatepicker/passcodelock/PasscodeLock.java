/*
 * One shared instance, created when the class loads, owns a single AppLock, so every caller
 * reaching the lock through it shares the same object.
 */
package obterel.com.personalaccounting.persindatepicker.passcodelock;

/**
 * Holds the app lock, which keeps the passcode.
 */
public class PasscodeLock {

    private static final PasscodeLock instance = new PasscodeLock();
    private final AppLock appLock = new AppLock();

    public static PasscodeLock getInstance() {
        return instance;
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
