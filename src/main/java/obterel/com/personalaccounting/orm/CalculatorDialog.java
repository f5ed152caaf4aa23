/*
 * Lets the user type an arithmetic amount on a keypad dialog, see it evaluated live and return it
 * on OK. Each key handler edits the expression text in mainText and then calls evaluateExpression.
 * That method parses the text with exp4j into the amount field and shows the formatted value in
 * topText. The replaceInput flag decides whether the next digit replaces the shown text or is
 * appended to it. OK passes the amount, cut to a whole number, to the AmountListener set through
 * setListener and closes the dialog; Cancel only closes it.
 */
package obterel.com.personalaccounting.orm;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.objecthunter.exp4j.ExpressionBuilder;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.persindatepicker.passcodelock.PasscodeUtils;

public class CalculatorDialog extends Dialog implements View.OnClickListener {

    private TextView topText;
    private Integer topColor;
    private TextView mainText;

    private double amount;

    private DecimalFormat formatter;
    private AmountListener listener;

    private String initialText;

    private int[] numberButtonIds = new int[]{R.id.buttonKeyNum0, R.id.buttonKeyNum000, R.id.buttonKeyNum1,
            R.id.buttonKeyNum2, R.id.buttonKeyNum3, R.id.buttonKeyNum4, R.id.buttonKeyNum5, R.id.buttonKeyNum6,
            R.id.buttonKeyNum7, R.id.buttonKeyNum8, R.id.buttonKeyNum9, R.id.buttonKeyNumDecimal};
    private int[] operatorButtonIds = new int[]{R.id.buttonKeyAdd, R.id.buttonKeyDiv, R.id.buttonKeyLess,
            R.id.buttonKeyMultiplication, R.id.buttonKeyLeftParenthesis, R.id.buttonKeyRightParenthesis};

    /**
     * Starts false so the first digit typed replaces the starting amount instead of extending it.
     * Every key handler then sets it to true.
     */
    private boolean replaceInput = false;

    public CalculatorDialog(Context context, double amount) {
        super(context);
        this.amount = amount;

        formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);

        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input_amount_dialog);

        final View.OnClickListener numberButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theTempValue = mainText.getText().toString();
                // Example: with "2500" shown, pressing 7 gives "7" and then pressing 5 gives "75".
                // After an operator, clear or delete key, the digit is appended instead.
                if (!replaceInput) {
                    theTempValue = "";
                    replaceInput = true;
                }
                theTempValue = theTempValue.concat(((Button) v).getText().toString());

                mainText.setText(theTempValue);
                evaluateExpression();
            }
        };
        for (int id : numberButtonIds) {
            ((Button) findViewById(id)).setOnClickListener(numberButtonListener);
        }

        ((Button) findViewById(R.id.buttonKeyClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceInput = true;
                mainText.setText("");
                evaluateExpression();
            }
        });

        final View.OnClickListener operatorButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theTempValue = mainText.getText().toString();

                replaceInput = true;
                // Operators always append, so "2500" followed by + becomes "2500+". That text does
                // not parse until another number follows.
                mainText.setText(theTempValue.concat(((Button) v).getText().toString()));
                evaluateExpression();
            }
        };
        for (int id : operatorButtonIds) {
            ((Button) findViewById(id)).setOnClickListener(operatorButtonListener);
        }

        ((Button) findViewById(R.id.buttonKeyEqual)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // displayAmount then replaces the expression with its value, e.g. "12+3" becomes
                // "15". A zero result clears the field.
                evaluateExpression();
                displayAmount();
            }
        });

        // The delete key may be absent from the layout, so it is wired only when it is found.
        View deleteButton = findViewById(R.id.deleteButton);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceInput = true;
                    String theTempValue = mainText.getText().toString();
                    theTempValue = removeLastDigit(theTempValue);
                    mainText.setText(theTempValue);
                    evaluateExpression();
                }
            });
        }

        this.topText = (TextView) findViewById(R.id.textViewTop);
        // The layout's own text colour is saved so that evaluateExpression can restore it after a
        // successful parse.
        this.topColor = topText.getCurrentTextColor();
        this.mainText = (TextView) findViewById(R.id.textViewMain);

        // initialText is checked first. Otherwise the starting amount is written into the field,
        // which is left empty for zero.
        if(!PasscodeUtils.isBlank(initialText))
            this.mainText.setText(initialText);
        else
            displayAmount();

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Runs once so that topText shows the starting amount before any key is pressed.
        evaluateExpression();
    }

    /**
     * This will remove the last character inside the given input and return the
     * result.
     *
     * @param input The input string value.
     *
     * @return The new value after removing the last character, or "0" if nothing is left.
     */
    private String removeLastDigit(String input) {
        String temp = input;
        // An empty input is returned unchanged. "5" becomes "0" and "12" becomes "1".
        if (temp.length() > 0) {
            temp = input.substring(0, input.length() - 1);
            if (TextUtils.isEmpty(temp)) {
                temp = "0";
            }
        }
        return temp;
    }

    /**
     * Zero shows as an empty field. Any other value is written out in full with no grouping and
     * no trailing zero decimals, e.g. 2500.0 becomes "2500" and 1.0E7 becomes "10000000".
     */
    private void displayAmount() {
        if (amount == 0) {
            this.mainText.setText("");
        } else {
            this.mainText.setText(BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString());
        }
    }

    public void setListener(AmountListener listener) {
        this.listener = listener;
    }

    // Evaluates the typed expression into the amount and shows the formatted result on top.
    public boolean evaluateExpression() {
        String str = mainText.getText().toString();
        // Commas and spaces are removed, so text such as "1,000" still parses as 1000.
        str = str.replace(",", "");
        str = str.replace(" ", "");

        // An empty field means an amount of zero.
        if(str.length()>0) {
            try {
                // Any exception other than IllegalArgumentException is ignored below: the amount
                // stays as it was and the method still returns true.
                Double answer = new ExpressionBuilder(str).build().evaluate();
                // A zero result, including negative zero from an expression such as "0*-1", is
                // stored as plain 0 so that it is shown as "0" rather than "-0".
                if (answer == 0)
                    this.amount = 0;
                else
                    this.amount = answer;
            } catch (IllegalArgumentException iae) {
                // For an expression exp4j rejects, such as "2500+", the last good amount stays on
                // top, the colour is not reset, and the method returns false.
                refreshTopText();
                return false;
            } catch(Exception ee){

            }

        }
        else
            this.amount = 0;
        refreshTopText();
        this.topText.setTextColor(topColor);
        return true;
    }

    public void refreshTopText() {
        this.topText.setText(formatAmount());
    }

    public String formatAmount() {
        StringBuilder builder = new StringBuilder();
        // DecimalFormat with the default locale's pattern groups thousands and keeps at most three
        // decimals. For example, 1234.5678 becomes "1,234.568" in an English locale.
        builder.append(formatter.format(amount));
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // The cast drops any fraction toward zero, so 12.9 is passed as 12 and -3.7 as -3.
            // setListener must have been called before OK is pressed.
            listener.onAmountChanged((long)amount);
            dismiss();
        } else if (v.getId() == R.id.cancel)
            dismiss();
    }
}
