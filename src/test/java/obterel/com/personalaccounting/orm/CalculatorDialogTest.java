/*
 * Drives CalculatorDialog by clicking its keys in an activity built by Robolectric. It reads the
 * expression line and the live result line and catches what OK hands to the AmountListener. It
 * checks operator precedence, that a result can be extended with more digits, and that an
 * unfinished expression keeps the last good amount.
 */
package obterel.com.personalaccounting.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obterel.com.personalaccounting.R;

@RunWith(RobolectricTestRunner.class)
public class CalculatorDialogTest {

    /**
     * A one-element array lets the anonymous listener record the amount. The -1 stays if the
     * listener is never called.
     */
    private final long[] result = {-1};

    private CalculatorDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalculatorDialog dialog = new CalculatorDialog(activity, 0);
        dialog.setListener(new AmountListener() {
            @Override
            public void onAmountChanged(long num) {
                result[0] = num;
            }
        });
        dialog.show();
        return dialog;
    }

    private void press(CalculatorDialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    @Test
    public void typedExpressionIsEvaluatedAndHandedOnByOk() {
        CalculatorDialog dialog = open();
        // Multiplication binds first: 12 + 3*2 = 18, not (12 + 3)*2 = 30.
        press(dialog, R.id.buttonKeyNum1, R.id.buttonKeyNum2, R.id.buttonKeyAdd, R.id.buttonKeyNum3,
                R.id.buttonKeyMultiplication, R.id.buttonKeyNum2);
        assertEquals("12+3*2", ((TextView) dialog.findViewById(R.id.textViewMain)).getText().toString());
        assertEquals("18", ((TextView) dialog.findViewById(R.id.textViewTop)).getText().toString());
        press(dialog, R.id.ok);
        assertEquals(18, result[0]);
    }

    @Test
    public void resultStaysPlainDigitsSoMoreDigitsExtendIt() {
        CalculatorDialog dialog = open();
        // Trace: 1, 0, 000, 000 types 10000000. After = a 0 is appended, giving 100000000, and /20
        // makes 5000000. After = another 0 gives 50000000, so each result stays as plain digits
        // that further typing extends.
        press(dialog, R.id.buttonKeyNum1, R.id.buttonKeyNum0, R.id.buttonKeyNum000, R.id.buttonKeyNum000,
                R.id.buttonKeyEqual, R.id.buttonKeyNum0, R.id.buttonKeyDiv, R.id.buttonKeyNum2, R.id.buttonKeyNum0,
                R.id.buttonKeyEqual, R.id.buttonKeyNum0, R.id.ok);
        assertEquals(50000000, result[0]);
    }

    @Test
    public void expressionThatCannotBeEvaluatedKeepsTheLastGoodAmount() {
        CalculatorDialog dialog = open();
        // 5000 followed by a bare division sign is not a complete expression. Evaluation reports
        // false, and the top line keeps 5000, shown with a thousands separator.
        press(dialog, R.id.buttonKeyNum5, R.id.buttonKeyNum000, R.id.buttonKeyDiv);
        assertFalse(dialog.evaluateExpression());
        assertEquals("5,000", ((TextView) dialog.findViewById(R.id.textViewTop)).getText().toString());
        press(dialog, R.id.ok);
        assertEquals(5000, result[0]);
    }
}
