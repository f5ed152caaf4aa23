/*
 * Lists loans, which are TransactionRecord rows from loadLoans, and keeps the public total as the
 * sum of their amounts. Each bind also loads that loan's installments with status -1 to show a
 * count, the number of rows and the paid sum, including penalties. The installment and edit
 * buttons open other screens for a result, and delete is allowed only when the paid sum is zero. A
 * delete reloads the list and rewrites the tvTotal label, and the context must be a loanList for
 * these buttons.
 */
package obterel.com.personalaccounting.orm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obterel.com.personalaccounting.Add_loan;
import obterel.com.personalaccounting.InstallmentList;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.loanList;

/**
 * The LoanAdapter class used for linking data from database and load it to loan recycle view.
 */
public class LoanAdapter extends RecyclerView.Adapter {


    /**
     * Replaced as a whole by reload().
     */
    ArrayList<TransactionRecord> loans;
    /**
     * Running sum of the loan amounts. computeTotal adds onto it, so it must be zeroed before each
     * recompute.
     */
    public long total = 0;
    private Context context;
    private AccountingDbHelper db;
    private DecimalFormat formatter;

    public LoanAdapter(Context context) {
        this.context = context;
        db = new AccountingDbHelper(context);
        loans = db.loadLoans();
        formatter = new DecimalFormat();
        // computeTotal accumulates onto total, so it starts from zero here.
        total = 0;
        formatter.setDecimalSeparatorAlwaysShown(false);
        // Runs after loans is loaded, because it sums that list.
        computeTotal();
    }

    /**
     * Get number of loaded loans.
     */
    @Override
    public int getItemCount() {
        return loans.size();
    }

    /**
     * get new viewHolder from createHolder function.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * bind loan to ViewHolder.
     *
     * @param holder loan viewHolder
     * @param position position of loan in loan list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place this adapter builds holders.
        bindLoan((LoanViewHolder) holder, position);
    }

    /**
     * bind information of loan to item of recycler view.
     *
     * @param holder viewHolder for binding loan to ot.
     * @param position position of loan in loans.
     */
    public void bindLoan(final LoanViewHolder holder, final int position) {
        // Final so the delete and edit listeners act on the record bound to this row.
        final TransactionRecord l = loans.get(position);
        holder.loanId = l.getId();
        holder.nameView.setText(l.getTitle());
        holder.amountView.setText(formatter.format(l.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());
        // The date field shows the record's getCategory value, and the category field shows the
        // name of the category loaded by the record's getStatus value.
        holder.dateView.setText(l.getCategory());
        holder.categoryView.setText(db.loadCategory(l.getStatus()).getName().toString());

        // Each tap flips the details layout between gone and visible.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.detailsLayout.getVisibility() == View.GONE)
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                else
                    holder.detailsLayout.setVisibility(View.GONE);
            }
        });
        // Opens the installment list for this loan with request code 1.
        holder.installmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InstallmentList.class);
                intent.putExtra("IdLoan", holder.loanId);
                ((loanList) context).startActivityForResult(intent, 1);
            }
        });
        // Runs one database query per bind, using the same status -1 the installment adapter loads
        // with first.
        InstallmentSet installments = db.loadInstallmentsByLoanAndStatus(l.getId(), -1);
        // This field gets the set's stored count, while totalView below gets the size of the
        // loaded list.
        holder.paymentView.setText(String.valueOf(installments.getCount()));
        // sum of paid installments including penalties
        long sum = 0;
        // Only installments with status 1 count. For example, a paid 1000 with penalty 20 plus an
        // unpaid 1000 gives 1020.
        for (int i = 0; i < installments.getInstallments().size(); i++)
            if (installments.getInstallments().get(i).getStatus() == 1)
                sum += installments.getInstallments().get(i).getAmount() + installments.getInstallments().get(i).getPenalty();

        holder.installmentView.setText(formatter.format(sum) + " " + AppSettings.getInstance().getBaseCurrency());
        holder.totalView.setText(String.valueOf(installments.getInstallments().size()));
        // Captured at bind time, so the delete check uses the paid sum from the last bind of this
        // row.
        final long paidSum = sum;


        // A positive paid sum shows a dialog with a single button that takes no action. Otherwise
        // a confirmation dialog runs the delete.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);

                // a loan with paid installments can not be deleted
                if (paidSum > 0) {
                    dlg.setTitle("\u0627\u062e\u0637\u0627\u0631: \u0648\u0627\u0645 \u0642\u0627\u0628\u0644 \u062d\u0630\u0641 \u0646\u06cc\u0633\u062a.");
                    dlg.setMessage("\u0648\u0627\u0645 \u062f\u0627\u0631\u0627\u06cc \u0627\u0642\u0633\u0627\u0637 \u062a\u0633\u0648\u06cc\u0647 \u0634\u062f\u0647 \u0645\u06cc \u0628\u0627\u0634\u062f.");
                    dlg.setPositiveButton("\u0627\u0646\u0635\u0631\u0627\u0641", null);
                    dlg.show();

                } else {
                    dlg.setTitle("\u062d\u0630\u0641 \u0648\u0627\u0645.");
                    dlg.setMessage("\u0622\u0628\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f");
                    dlg.setPositiveButton("\u0628\u0644\u06cc", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The loan is deleted, then the list and total are reloaded from the
                            // database and the screen's total label is rewritten.
                            db.deleteLoan(l.getId());
                            // reload() zeroes and recomputes total, so the label written next
                            // shows the sum without the deleted loan.
                            reload();
                            ((TextView) ((loanList) context).findViewById(R.id.tvTotal)).setText(formatter.format(total) + " " + AppSettings.getInstance().getBaseCurrency());
                        }
                    });
                    dlg.setNegativeButton("\u062e\u06cc\u0631", null);
                    dlg.show();
                }
            }
        });

        // Opens Add_loan with typereq 2 and this loan's id, using request code 2.
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Add_loan.class);
                intent.putExtra("typereq", 2);
                intent.putExtra("IdLoan", l.getId());
                ((loanList) context).startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Inflate row_loan.xml and create new viewHolder for loans.
     *
     * @return new viewHolder inflated from row_loan.
     */
    public LoanViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loan, parent, false);
        return new LoanViewHolder(itemView);
    }

    /**
     * compute total amount of loans in list.
     */
    public void computeTotal() {

        // Adds each amount onto the current total. For example, amounts 300 and 700 starting from
        // 0 give 1000, but a second call without a reset would give 2000.
        for (int i = 0; i < loans.size(); i++)
            total += loans.get(i).getAmount();

    }

    /**
     * reload data and notify changes to adapter.
     */
    public void reload() {
        // Zeroed before computeTotal, because that method only adds.
        total = 0;
        loans = db.loadLoans();
        computeTotal();
        notifyDataSetChanged();
    }

    /**
     * LoanViewHolder is special class for representing any item of loan recycler view list.
     */
    public class LoanViewHolder extends RecyclerView.ViewHolder {

        /**
         * The loan id is kept on the holder for the installment button's extra.
         */
        private int loanId;
        private TextView nameView;
        private TextView dateView;
        private TextView categoryView;
        private TextView amountView;
        private TextView totalView;
        private TextView paymentView;
        private TextView installmentView;
        private View detailsLayout;
        private FButton installmentButton;
        private FButton deleteButton;
        private FButton editButton;

        /**
         * Each child view is looked up once here, then reused every time the holder is rebound.
         */
        public LoanViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            dateView = (TextView) itemView.findViewById(R.id.txtdate);
            amountView = (TextView) itemView.findViewById(R.id.txtamount);
            totalView = (TextView) itemView.findViewById(R.id.tvTotal);
            paymentView = (TextView) itemView.findViewById(R.id.tvTotalpayment);
            installmentView = (TextView) itemView.findViewById(R.id.tvtotalinstallment);
            detailsLayout = itemView.findViewById(R.id.lldetails);
            categoryView = (TextView) itemView.findViewById(R.id.tvCategory);
            installmentButton = (FButton) itemView.findViewById(R.id.btnInstallment);
            deleteButton = (FButton) itemView.findViewById(R.id.btnDelete);
            editButton = (FButton) itemView.findViewById(R.id.btnEdit);

        }
    }
}
