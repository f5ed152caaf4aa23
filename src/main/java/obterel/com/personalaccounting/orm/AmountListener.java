/*
 * Callback interface with a single method that receives the changed amount as a long.
 */
package obterel.com.personalaccounting.orm;

public interface AmountListener {
    public void onAmountChanged(long num);
}
