/*
 * Shows the installments of one loan in a RecyclerView, fetched through
 * loadInstallmentsByLoanAndStatus with the loan id and a status filter. The adapter keeps the
 * fetched InstallmentSet, its total and the current filter, and reload and setFilter both refetch
 * with the same loan id and replace the set and total. Each row shows amount plus penalty, date, a
 * 1-based number, payment status and either the paying account or a details layout, and a click on
 * the row expands it. The delete and undo buttons write to the database, then refresh this list
 * and call reloadLists on the hosting InstallmentList. The delete, undo, pay and edit buttons cast
 * the context to InstallmentList, so the adapter must be built with that activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.InstallmentList;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.payment_installment;

/**
 * installment adapter is an adapter class that link data from database class
 * and RecyclerView in InstallmentList.
 */
public class InstallmentAdapter extends RecyclerView.Adapter {

    /**
     * Copied from the loaded InstallmentSet whenever the list is fetched (constructor, reload,
     * setFilter), and changed by the undo button. It is public, so other code can read it
     * directly.
     */
    public long total;
    /**
     * Status value passed to the loader on every reload. It starts at 0 here, but the constructor
     * sets it to -1 to match the initial load.
     */
    public int filter = 0;
    private Context context;
    /**
     * Replaced as a whole on each fetch. The undo button instead edits one of its elements in
     * place.
     */
    private InstallmentSet installments;
    private int loanId;
    private AccountingDbHelper db;
    private DecimalFormat formatter;


    public InstallmentAdapter(Context context, int loanId) {
        this.context = context;
        this.loanId = loanId;

        // load installments from database
        db = new AccountingDbHelper(context);
        // The first load uses status -1, the same value the constructor stores in filter, so a
        // later reload() brings back the same rows.
        installments = db.loadInstallmentsByLoanAndStatus(this.loanId, -1);
        // With the decimal separator not forced, whole amounts print without a trailing separator.
        formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);
        total = installments.getTotal();
        filter = -1;

    }

    /**
     * get number of installments in list that adapter bind them to list.
     *
     * @return number of installments.
     */
    @Override
    public int getItemCount() {
        // The count comes from the list inside the set, not from the set's stored count.
        return installments.getInstallments().size();
    }

    /**
     * get new viewHolder from createHolder function.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * bind installment to ViewHolder.
     *
     * @param holder   viewHolder that bind installment to it.
     * @param position position of installment in installments
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place this adapter builds holders.
        bindInstallment((InstallmentViewHolder) holder, position);

    }

    /**
     * bind installment to viewHolder. write installment information to installment row in list.
     *
     * @param holder viewHolder for binding installment.
     */
    public void bindInstallment(final InstallmentViewHolder holder, final int position) {
        // The id is kept on the holder so the delete, pay and edit listeners use the installment
        // bound to this row.
        holder.installmentId = installments.getInstallments().get(position).getId();
        // Penalty is added to the amount before formatting. For example, amount 1000 and penalty
        // 50 display as 1050 followed by the base currency.
        holder.amountView.setText(formatter.format(installments.getInstallments().get(position).getAmount() + installments.getInstallments().get(position).getPenalty())
                + " " + AppSettings.getInstance().getBaseCurrency());
        holder.dateView.setText(installments.getInstallments().get(position).getDate());
        // The number is the 1-based position in the currently filtered list, so rows renumber when
        // the filter changes.
        holder.numberView.setText(String.valueOf(position + 1));
        // status 1 means the installment is paid
        if (installments.getInstallments().get(position).getStatus() == 1) {
            // A paid installment with a penalty gets a longer status text that ends with the
            // formatted penalty and currency. A paid installment without a penalty gets the short
            // text.
            if (installments.getInstallments().get(position).getPenalty() > 0)
                holder.statusView.setText("\u062a\u0633\u0648\u06cc\u0647 \u0634\u062f\u0647 \u0628\u0627 \u062c\u0631\u06cc\u0645\u0647 " + formatter.format(installments.getInstallments().get(position).getPenalty()) + " " + AppSettings.getInstance().getBaseCurrency());
            else
                holder.statusView.setText("\u062a\u0633\u0648\u06cc\u0647 \u0634\u062f\u0647");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.green_bar));
            holder.rightImage.setBackgroundColor(context.getResources().getColor(R.color.green_bar));
            // Paid rows hide the edit button. The unpaid branch shows it again.
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.statusView.setText("\u062a\u0633\u0648\u06cc\u0647 \u0646\u0634\u062f\u0647");
            holder.rightImage.setBackgroundColor(context.getResources().getColor(R.color.red_bar));
            // A recycled holder may come from a paid row, so its color and edit button are reset.
            holder.statusView.setTextColor(holder.dateView.getTextColors());
            holder.editButton.setVisibility(View.VISIBLE);
        }
        // An account id of 0 means no account is attached, and the undo button sets it back to 0.
        // For a non-zero id the account name is set only when loadAccount returns an account.
        if (installments.getInstallments().get(position).getAccountId() != 0) {
            holder.accountLayout.setVisibility(View.VISIBLE);
            holder.detailsLayout.setVisibility(View.GONE);
            Bank b = db.loadAccount(installments.getInstallments().get(position).getAccountId());
            if (b != null)
                holder.accountView.setText(b.getName());
        } else {
            holder.accountLayout.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.VISIBLE);
        }
        // Each tap flips the expand area between visible and gone.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (holder.expandLayout.getVisibility() == View.VISIBLE) {
                    holder.expandLayout.setVisibility(View.GONE);
                } else {
                    holder.expandLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Deletion goes through a confirmation dialog. Only the positive button acts, and the
        // negative button has no listener, so it just closes the dialog.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setPositiveButton("\u0628\u0644\u06cc", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A paid installment gives its amount and penalty back to its account. After
                        // the delete, the list reloads with the current filter, then the activity
                        // refreshes every tab. The context must be an InstallmentList.
                        Installment deleted = installments.getInstallments().get(position);
                        // Example refund: a balance of 5000 with amount 1000 and penalty 50
                        // becomes 6050.
                        if (deleted.getStatus() == 1) {
                            Bank b = db.loadAccount(deleted.getAccountId());
                            b.setBalance(b.getBalance() + deleted.getAmount() + deleted.getPenalty());
                            db.updateAccount(b);
                        }
                        // The delete uses the id stored on the holder. The refund above reads the
                        // set entry at the position captured when the row was bound.
                        db.deleteInstallment(holder.installmentId);
                        // The adapter refetches with its current filter before the activity
                        // refreshes its other lists.
                        reload();
                        ((InstallmentList) context).reloadLists();
                    }
                });
                dlg.setNegativeButton("\u062e\u06cc\u0631", null);
                dlg.setTitle("\u062d\u0630\u0641 \u0642\u0633\u0637");
                dlg.setMessage("\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f");
                dlg.show();
            }
        });


        // Opens the payment screen with edit 0 and this installment's id, using request code 1.
        holder.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InstallmentList ins = (InstallmentList) context;
                Intent intent = new Intent(ins, payment_installment.class);
                intent.putExtra("edit", 0);
                intent.putExtra("IdInstallment", holder.installmentId);
                ins.startActivityForResult(intent, 1);
            }
        });
        // Same screen as the pay button, but with edit 1.
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InstallmentList ins = (InstallmentList) context;
                Intent intent = new Intent(ins, payment_installment.class);
                intent.putExtra("edit", 1);
                intent.putExtra("IdInstallment", holder.installmentId);
                ins.startActivityForResult(intent, 1);
            }
        });
        // undo payment: return the paid amount to the account and mark installment unpaid
        holder.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Undo returns amount plus penalty to the account, then clears the account id,
                // status and penalty so the row reads as unpaid.
                Bank b = db.loadAccount(installments.getInstallments().get(position).getAccountId());
                b.setBalance(b.getBalance() + installments.getInstallments().get(position).getAmount() + installments.getInstallments().get(position).getPenalty());
                db.updateAccount(b);
                Installment i = installments.getInstallments().get(position);
                // The penalty is cleared only after the refund on the line above has read it.
                // Zeroing it earlier would leave the penalty out of the refunded sum.
                i.setAccountId(0);
                i.setStatus(0);
                holder.editButton.setVisibility(View.VISIBLE);
                i.setPenalty(0);
                db.updateInstallment(i);
                // Only this row is rebound here, and then the hosting activity refreshes its own
                // lists.
                notifyItemChanged(position);
                InstallmentList ins = (InstallmentList) context;
                total = total - 1;
                ins.reloadLists();
            }
        });
    }

    /**
     * Inflate row_installment.xml and create new viewHolder for installments.
     * This function used by onCreateViewHolder in this adapter.
     *
     * @return new installment viewHolder inflated from row_installment.xml
     */
    public InstallmentViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_installment, parent, false);
        return new InstallmentViewHolder(itemView);
    }

    /**
     * reload installments from database.
     */
    public void reload() {
        // Reuses the stored filter, so the list keeps the status view the user last chose.
        installments = db.loadInstallmentsByLoanAndStatus(this.loanId, filter);
        total = installments.getTotal();
        notifyDataSetChanged();
    }

    /**
     * set status filter for list.
     *
     * @param filter applying status filter.
     */
    public void setFilter(int filter) {
        // The filter is stored first, so later reload() calls keep applying it.
        this.filter = filter;
        installments = db.loadInstallmentsByLoanAndStatus(this.loanId, filter);
        total = installments.getTotal();
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row_installment item and the id of the installment bound to it.
     */
    public class InstallmentViewHolder extends RecyclerView.ViewHolder {

        private int installmentId;
        private TextView dateView;
        private TextView numberView;
        private TextView amountView;
        private TextView statusView;
        private TextView accountView;
        private View detailsLayout;
        private View accountLayout;
        private FButton deleteButton;
        private FButton saveButton;
        private FButton editButton;
        private FButton backButton;
        private View expandLayout;
        private ImageView rightImage;

        /**
         * Each child view is looked up once here, then reused every time the holder is rebound.
         */
        public InstallmentViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.txtdate);
            numberView = (TextView) itemView.findViewById(R.id.tvNumber);
            statusView = (TextView) itemView.findViewById(R.id.txtstatus);
            amountView = (TextView) itemView.findViewById(R.id.txtamount);
            accountView = (TextView) itemView.findViewById(R.id.tvAccount);
            detailsLayout = itemView.findViewById(R.id.lldetails);
            accountLayout = itemView.findViewById(R.id.RlAccount);

            expandLayout = itemView.findViewById(R.id.llDown);
            deleteButton = (FButton) itemView.findViewById(R.id.btnDelete);
            saveButton = (FButton) itemView.findViewById(R.id.btnSave);
            editButton = (FButton) itemView.findViewById(R.id.btnEdit);
            backButton = (FButton) itemView.findViewById(R.id.btnBack);
            rightImage = (ImageView) itemView.findViewById(R.id.imgRight);

        }
    }
}
