package obterel.com.personalaccounting.orm;

import java.util.ArrayList;

/**
 * InstallmentSet is a class for representing list of installments.
 * This class is used as result of loadInstallmentsByLoanAndStatus() in AccountingDbHelper
 * and use in installments list.
 */
public class InstallmentSet {
    /**
     * getInstallments returns this list itself, so changes made through it are seen by every
     * holder of the set.
     */
    private ArrayList<Installment> installments;
    private long total;
    /**
     * Kept apart from the list size. LoanAdapter shows getCount() and the list size in separate
     * fields.
     */
    private int count;

    /**
     * Get list of installments.
     *
     * @return list of installments.
     */
    public ArrayList<Installment> getInstallments() {
        return installments;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Set total amount of installments.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public void setInstallments(ArrayList<Installment> installments) {
        this.installments = installments;
    }

    /**
     * Get total amount of list of installments.
     */
    public long getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }
}
