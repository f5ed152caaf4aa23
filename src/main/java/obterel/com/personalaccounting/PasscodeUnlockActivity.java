package obterel.com.personalaccounting;

import android.content.Intent;

import obterel.com.personalaccounting.persindatepicker.passcodelock.PasscodeLock;

/**
 * Asks for the passcode at the start and goes on to the main screen on the right code.
 */
public class PasscodeUnlockActivity extends PasscodeActivity {

    @Override
    protected void onPinComplete() {
        if (PasscodeLock.getInstance().getAppLock().checkPasscode(pin())) {
            startActivity(new Intent(this, main2layout.class));
            finish();
        } else {
            showWrongPasscodeToast();
            clearFields();
        }
    }

    String pin() {
        return firstDigit.getText().toString() + secondDigit.getText() + thirdDigit.getText() + fourthDigit.getText();
    }

    void clearFields() {
        firstDigit.setText("");
        secondDigit.setText("");
        thirdDigit.setText("");
        fourthDigit.setText("");
        firstDigit.requestFocus();
    }
}
