package obterel.com.personalaccounting;

import android.content.Intent;

import obterel.com.personalaccounting.persindatepicker.passcodelock.PasscodeLock;

/**
 * Asks for the passcode at the start and goes on to the main screen on the right code.
 */
public class PasscodeUnlockActivity extends PasscodeActivity {

    @Override
    protected void onPinComplete() {
        String pin = firstDigit.getText().toString() + secondDigit.getText() + thirdDigit.getText() + fourthDigit.getText();
        if (PasscodeLock.getInstance().getAppLock().checkPasscode(pin)) {
            startActivity(new Intent(this, main2layout.class));
            finish();
        } else {
            showWrongPasscodeToast();
            clearFields();
        }
    }

    void clearFields() {
        firstDigit.setText("");
        secondDigit.setText("");
        thirdDigit.setText("");
        fourthDigit.setText("");
        firstDigit.requestFocus();
    }
}
