/*
 * Lists the entries of an account report for a date range and exposes its totals as public fields.
 * The constructor and reload each fetch a MonthlySummary through the adapter's AccountingDbHelper
 * and copy nine totals out of it; reload also notifies the view. The caller reads the totals after
 * either call. Binding picks an arrow from each entry's type code and, for some types, changes
 * which report strings appear in the account and category views.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.R;

public class MonthlyReportAdapter extends RecyclerView.Adapter<MonthlyReportAdapter.MonthlyViewHolder> {

    /**
     * These public totals are recomputed only by the constructor and reload, never when rows bind.
     */
    public long totalExpense = 0;
    public long totalIncome = 0;
    public long totalPersonPayments = 0;
    public long totalPersonReceipts = 0;
    public long totalInstallments = 0;
    public long totalTransfersOut = 0;
    public long totalTransfersIn = 0;
    public long totalChecksIn = 0;
    public long totalChecksOut = 0;
    public MonthlySummary report;
    private Context context;
    private AccountingDbHelper db;
    private DecimalFormat format;

    public MonthlyReportAdapter(Context context, String startDate, String endDate, int accountId) {
        this.context = context;
        db = new AccountingDbHelper(this.context);
        // Passes -1 for the category. reload takes the category from the caller but always passes -1
        // as the fourth argument.
        report = db.loadAccountReportWithComments(startDate, endDate, accountId, -1,-1);
        // The first two totals keep their sign; the other seven pass through Math.abs, so a
        // summary value of -2500 is stored as 2500.
        totalExpense = report.getTotalIncome();
        totalIncome = report.getTotalExpense();
        totalPersonPayments = Math.abs(report.getTotalDiscount());
        totalPersonReceipts = Math.abs(report.getTotalInstallment());
        totalInstallments = Math.abs(report.getTotalDebt());
        totalTransfersOut = Math.abs(report.getTotalProfit());
        totalTransfersIn = Math.abs(report.getBalance());
        totalChecksIn = Math.abs(report.getTotalTransfer());
        totalChecksOut = Math.abs(report.getTotalRemaining());
        // Built once and shared by every bind; reload keeps it.
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the report's item list, so it changes only when report
        // is replaced.
        return report.getItems().size();
    }

    @Override
    public MonthlyReportAdapter.MonthlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MonthlyReportAdapter.MonthlyViewHolder holder, int position) {
        bindEntry(holder, position);
    }

    /**
     * Repeats the constructor's copy of the nine totals, so any change to that mapping must be
     * made in both places.
     */
    public void reload(String startDate, String endDate, int accountId, int categoryId) {
        this.report = db.loadAccountReportWithComments(startDate, endDate, accountId, -1, categoryId);
        totalExpense = report.getTotalIncome();
        totalIncome = report.getTotalExpense();
        totalPersonPayments = Math.abs(report.getTotalDiscount());
        totalPersonReceipts = Math.abs(report.getTotalInstallment());
        totalInstallments = Math.abs(report.getTotalDebt());
        totalTransfersOut = Math.abs(report.getTotalProfit());
        totalTransfersIn = Math.abs(report.getBalance());
        totalChecksIn = Math.abs(report.getTotalTransfer());
        totalChecksOut = Math.abs(report.getTotalRemaining());
        this.notifyDataSetChanged();
    }

    public void bindEntry(final MonthlyViewHolder holder, int position) {
        ReportEntry entry = report.getItems().get(position);
        // Types 0, 4, 7 and 8 show the up arrow, and types 1, 3, 5, 6 and 9 the down arrow; any
        // other code, such as 2, sets no image, so a recycled row keeps the arrow it last had.
        if (entry.getType() == 0 || entry.getType() == 4 ||
                entry.getType() == 7 || entry.getType() == 8) {
            holder.arrowImage.setImageResource(R.drawable.up_arrow);
        } else if (entry.getType() == 1 || entry.getType() == 3 ||
                entry.getType() == 5 || entry.getType() == 6 || entry.getType() == 9) {
            holder.arrowImage.setImageResource(R.drawable.down_arrow);
        }
        // Base texts are set first, and the type checks below overwrite only the views their type
        // needs.
        holder.accountText.setText(entry.getAccount());
        holder.categoryText.setText(entry.getCategory());
        holder.dateText.setText(entry.getDate());
        // Formatted amount, a space, then the base currency; AppSettings must be constructed
        // before binding.
        holder.balanceText.setText(format.format(entry.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());
        if (position % 2 != 0)
            holder.itemView.setBackgroundResource(R.drawable.xwhite_item);
        else
            holder.itemView.setBackgroundResource(R.drawable.xgray_item);
        holder.commentsText.setText(entry.getComments());
        if (entry.getType() == 3 || entry.getType() == 4) {
            holder.categoryText.setText(entry.getDetail());
        }
        if (entry.getType() == 5) {
            holder.categoryText.setText("قسط: " + entry.getCategory());
        }
        // Types 6 and 7 pair the same labels with the same strings, category as the source and
        // account as the destination, but place them in opposite views.
        if (entry.getType() == 6) {
            holder.accountText.setText("از حساب: " + entry.getCategory());
            holder.categoryText.setText("به حساب: " + entry.getAccount());
        } else if (entry.getType() == 7) {
            holder.categoryText.setText("از حساب: " + entry.getCategory());
            holder.accountText.setText("به حساب: " + entry.getAccount());
        } else if (entry.getType() == 8) {
            holder.accountText.setText(entry.getCategory());
            holder.categoryText.setText("چک دریافتی");
        } else if (entry.getType() == 9) {
            holder.accountText.setText(entry.getCategory());
            holder.categoryText.setText("چک پرداختی");
        }

    }

    public MonthlyReportAdapter.MonthlyViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_monthly, parent, false);
        return new MonthlyViewHolder(itemView);
    }

    public class MonthlyViewHolder extends RecyclerView.ViewHolder {
        ImageView arrowImage;
        TextView accountText;
        TextView categoryText;
        TextView commentsText;
        TextView dateText;
        TextView balanceText;

        public MonthlyViewHolder(View itemView) {
            super(itemView);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow);
            accountText = (TextView) itemView.findViewById(R.id.tvAccount);
            categoryText = (TextView) itemView.findViewById(R.id.tvCategory);
            commentsText = (TextView) itemView.findViewById(R.id.tvComments);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            balanceText = (TextView) itemView.findViewById(R.id.tvBalance);
        }
    }

}
