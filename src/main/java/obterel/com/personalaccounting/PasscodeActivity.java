/*
 * Base screen for entering a four-digit passcode on an on-screen keypad instead of the system
 * keyboard. onCreate builds the filter array, sets up the four masked fields through
 * setupPinField, and gives all ten digit buttons one shared listener. That listener writes the
 * digit into the focused field, moves focus forward, and calls the subclass's onPinComplete once
 * all four fields hold text. The erase button steps focus back one field and clears it, and
 * touching a field clears it as well.
 */
package obterel.com.personalaccounting;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public abstract class PasscodeActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * Shared with subclasses. Which of these four fields has focus decides where the next keypad
	 * digit lands.
	 */
	protected EditText firstDigit = null;
	protected EditText secondDigit = null;
	protected EditText thirdDigit = null;
	protected EditText fourthDigit = null;
	/**
	 * Built in onCreate before any field is set up, because setupPinField installs this same array
	 * on all four fields.
	 */
	protected InputFilter inputFilters[] = null;
	protected TextView topMessage = null;

	private class ForgotPasswordSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
	}

	private View.OnClickListener keypadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the ten digit buttons use this listener, so one case always matches and -1 is
			// never written.
			int digit = -1;

			switch (v.getId()) {
			case R.id.button1:
				digit = 1;
				break;
			case R.id.button2:
				digit = 2;
				break;
			case R.id.button3:
				digit = 3;
				break;
			case R.id.button4:
				digit = 4;
				break;
			case R.id.button5:
				digit = 5;
				break;
			case R.id.button6:
				digit = 6;
				break;
			case R.id.button7:
				digit = 7;
				break;
			case R.id.button8:
				digit = 8;
				break;
			case R.id.button9:
				digit = 9;
				break;
			case R.id.button0:
				digit = 0;
				break;
			}

			String strdigit = String.valueOf(digit);

			// Put the digit into the focused field and move focus to the next one
			if (firstDigit.isFocused()) {
				firstDigit.setText(strdigit);
				secondDigit.requestFocus();
				// Clearing the field that focus moves to drops any digit left there from an
				// earlier entry, so the completeness check below sees only new input.
				secondDigit.setText("");
			} else if (secondDigit.isFocused()) {
				secondDigit.setText(strdigit);
				thirdDigit.requestFocus();
				thirdDigit.setText("");
			} else if (thirdDigit.isFocused()) {
				thirdDigit.setText(strdigit);
				fourthDigit.requestFocus();
				fourthDigit.setText("");
			} else if (fourthDigit.isFocused()) {
				// The last field keeps focus, so each further press overwrites it and calls
				// onPinComplete again.
				fourthDigit.setText(strdigit);
			}

			// Checked after every key press. With the fields filled in order, this becomes true on
			// the fourth digit.
			boolean pinComplete = (fourthDigit.getText().toString().length() > 0)
					&& (thirdDigit.getText().toString().length() > 0)
					&& (secondDigit.getText().toString().length() > 0)
					&& (firstDigit.getText().toString().length() > 0);

			if (pinComplete)
				onPinComplete();
		}
	};

	// Accepts a single digit only
	private InputFilter digitFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int start2, int end2) {
			// LengthFilter runs first in the array, and this filter then accepts only a single
			// character from 0 to 9. For example, '7' passes as "7", 'a' fails to parse and is
			// dropped, and an empty source (deleting or clearing) is let through unchanged by
			// returning null.
			try {
				if (source.length() > 1) {
					return "";
				} else if (source.length() == 0) {
					return null;
				} else {
					int i = Integer.parseInt(source.toString());

					if ((i < 0) || (i > 9))
						return "";
					else
						return String.valueOf(i);
				}
			} catch (NumberFormatException e) {
				return "";
			}
		}
	};

	private View.OnTouchListener clearOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof EditText) {
				EditText c = (EditText) v;
				c.setText("");
			}

			// Returning false lets the EditText still handle the touch, so it takes focus after
			// being cleared.
			return false;
		}
	};

	void setupForgotLink() {
		TextView tv = (TextView) findViewById(R.id.tvForgot);
		String forgot = tv.getText().toString();

		SpannableString ss = new SpannableString(forgot);
		// The span covers the whole label, so a tap anywhere on it is a click. LinkMovementMethod
		// is what makes a ClickableSpan respond to taps.
		ss.setSpan(new ForgotPasswordSpan(), 0, forgot.length(), 0);

		tv.setText(ss);
		tv.setMovementMethod(new LinkMovementMethod());
	}

	protected void setupPinField(EditText edTxt) {
		// TYPE_NULL stops the soft keyboard from opening, which leaves the keypad buttons as the
		// only input. The password transformation masks each digit.
		edTxt.setInputType(InputType.TYPE_NULL);
		edTxt.setFilters(inputFilters);
		edTxt.setOnTouchListener(clearOnTouchListener);
		edTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	protected void showWrongPasscodeToast() {
		String msg = getString(R.string.passcode_wrong_passcode);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Placed near the top of the screen, 30 pixels down and centred horizontally.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
		toast.show();
	}

	/**
	 * Called from the keypad listener each time a press leaves all four fields non-empty.
	 */
	protected abstract void onPinComplete();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_passkode_keyboard);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.red_bar));
		}
		inputFilters = new InputFilter[2];
		// LengthFilter(1) caps each field at one character before digitFilter checks that the
		// character is a digit.
		inputFilters[0] = new InputFilter.LengthFilter(1);
		inputFilters[1] = digitFilter;

		topMessage = (TextView) findViewById(R.id.top_message);

		firstDigit = (EditText) findViewById(R.id.pincode_1);
		setupPinField(firstDigit);

		secondDigit = (EditText) findViewById(R.id.pincode_2);
		setupPinField(secondDigit);

		thirdDigit = (EditText) findViewById(R.id.pincode_3);
		setupPinField(thirdDigit);

		fourthDigit = (EditText) findViewById(R.id.pincode_4);
		setupPinField(fourthDigit);

		findViewById(R.id.button1).setOnClickListener(keypadListener);
		findViewById(R.id.button2).setOnClickListener(keypadListener);
		findViewById(R.id.button3).setOnClickListener(keypadListener);
		findViewById(R.id.button4).setOnClickListener(keypadListener);
		findViewById(R.id.button5).setOnClickListener(keypadListener);
		findViewById(R.id.button6).setOnClickListener(keypadListener);
		findViewById(R.id.button7).setOnClickListener(keypadListener);
		findViewById(R.id.button8).setOnClickListener(keypadListener);
		findViewById(R.id.button9).setOnClickListener(keypadListener);
		findViewById(R.id.button0).setOnClickListener(keypadListener);
		findViewById(R.id.button_erase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Erase moves focus back one field and clears that field; with the first field
				// focused it does nothing. The field being left keeps its text until focus returns
				// to it through the keypad, which clears it.
				if (secondDigit.isFocused()) {
					firstDigit.requestFocus();
					firstDigit.setText("");
				} else if (thirdDigit.isFocused()) {
					secondDigit.requestFocus();
					secondDigit.setText("");
				} else if (fourthDigit.isFocused()) {
					thirdDigit.requestFocus();
					thirdDigit.setText("");
				}
			}
		});

		setupForgotLink();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
