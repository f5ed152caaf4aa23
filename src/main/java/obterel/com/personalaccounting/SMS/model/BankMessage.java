package obterel.com.personalaccounting.SMS.model;

import java.util.List;

/**
 * One bank's rule from the rules asset: its name, the numbers its messages come from and the
 * kinds of transaction its messages report.
 */
public class BankMessage {
    private String name;
    private String[] numbers;
    private List<TransactionType> transactionTypes;

    public BankMessage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text a notification shows for this bank: its name, the only label the rules hold. */
    public String getTitle() {
        return name;
    }

    public String[] getNumbers() {
        return numbers;
    }

    public void setNumbers(String[] numbers) {
        this.numbers = numbers;
    }

    public List<TransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    public void setTransactionTypes(List<TransactionType> transactionTypes) {
        this.transactionTypes = transactionTypes;
    }
}
