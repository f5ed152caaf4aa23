/*
 * Holds one account report: its entry list and its totals, each set and read through plain
 * accessors. Totals start at zero and items stays null until setItems is called. MonthlyAdapter
 * reads the items and six of the totals from the summary that loadAccountReport returns.
 */
package obterel.com.personalaccounting.orm;

import java.util.ArrayList;

public class MonthlySummary {
    /**
     * getItems returns this list itself, so a caller's changes to it show up here.
     */
    private ArrayList<ReportEntry> items;
    private long totalIncome;
    private long totalDiscount;
    private long totalExpense;
    private long totalInstallment;
    private long totalDebt;
    private long totalCredit;

    /**
     * Kept alongside the other totals and set and read the same way.
     */
    private long totalProfit;
    private long totalTransfer;
    private long totalRemaining;
    /**
     * Returned by getBalance as stored; nothing here derives it from the other totals.
     */
    private long balance;

    /**
     * All fields keep their defaults: zero for every total and null for items.
     */
    public MonthlySummary() {

    }

    public ArrayList<ReportEntry> getItems() {
        return items;
    }

    public void setTotalIncome(long totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setItems(ArrayList<ReportEntry> items) {
        this.items = items;
    }

    public long getTotalIncome() {
        return totalIncome;
    }

    public void setTotalExpense(long totalExpense) {
        this.totalExpense = totalExpense;
    }

    public long getTotalExpense() {
        return totalExpense;
    }

    public void setTotalDiscount(long totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public long getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalInstallment(long totalInstallment) {
        this.totalInstallment = totalInstallment;
    }

    public long getTotalInstallment() {
        return totalInstallment;
    }

    public void setTotalDebt(long totalDebt) {
        this.totalDebt = totalDebt;
    }

    public long getTotalDebt() {
        return totalDebt;
    }

    public void setTotalCredit(long totalCredit) {
        this.totalCredit = totalCredit;
    }

    public long getTotalCredit() {
        return totalCredit;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getBalance() {
        return this.balance;
    }

    public void setTotalProfit(long totalProfit) {
        this.totalProfit = totalProfit;
    }

    public long getTotalProfit() {
        return this.totalProfit;
    }

    public void setTotalTransfer(long totalTransfer) {
        this.totalTransfer = totalTransfer;
    }

    public long getTotalTransfer() {
        return this.totalTransfer;
    }

    public void setTotalRemaining(long totalRemaining) {
        this.totalRemaining = totalRemaining;
    }

    public long getTotalRemaining() {
        return this.totalRemaining;
    }


}
