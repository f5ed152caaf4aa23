package obterel.com.personalaccounting;

import android.os.Bundle;
import android.widget.Toast;

import obterel.com.personalaccounting.persindatepicker.passcodelock.AppLock;
import obterel.com.personalaccounting.persindatepicker.passcodelock.PasscodeLock;

/**
 * Sets or clears the passcode, from the settings screen. Without a passcode it asks for a new one
 * twice and keeps it; with one set it asks for the current code and clears it.
 */
public class PasscodeManagePasswordActivity extends PasscodeUnlockActivity {
    private String firstEntry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topMessage.setText(PasscodeLock.getInstance().getAppLock().isPasscodeSet()
                ? "رمز فعلی را برای حذف وارد کنید" : "رمز جدید را وارد کنید");
    }

    @Override
    protected void onPinComplete() {
        AppLock lock = PasscodeLock.getInstance().getAppLock();
        String pin = pin();
        if (lock.isPasscodeSet()) {
            if (lock.checkPasscode(pin)) {
                lock.setPasscode(null);
                Toast.makeText(this, "رمز حذف شد", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                showWrongPasscodeToast();
                clearFields();
            }
        } else if (firstEntry == null) {
            firstEntry = pin;
            topMessage.setText("رمز را دوباره وارد کنید");
            clearFields();
        } else if (firstEntry.equals(pin)) {
            lock.setPasscode(pin);
            Toast.makeText(this, "رمز ذخیره شد", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            firstEntry = null;
            topMessage.setText("رمز جدید را وارد کنید");
            showWrongPasscodeToast();
            clearFields();
        }
    }
}
