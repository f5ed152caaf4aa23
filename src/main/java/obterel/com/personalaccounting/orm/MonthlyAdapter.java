/*
 * Lists the entries of one account report in a RecyclerView and exposes the report's totals. The
 * constructor and reload each fetch a MonthlySummary from AccountingDbHelper for a date range and
 * report type. Each then copies six of its totals into public fields that callers read after a
 * load. The summary's items drive the row count and binding, and each entry's type decides the
 * arrow, the prefixes and which text fills the category field.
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

public class MonthlyAdapter extends RecyclerView.Adapter {
    /**
     * The latest loaded report, replaced whole on each reload.
     */
    public MonthlySummary summary;

    /**
     * Copies of the summary's totals, refreshed on every load; profit, transfer, remaining and
     * balance are not copied.
     */
    public long totalIncome = 0;
    public long totalDiscount = 0;
    public long totalExpense = 0;
    public long totalInstallment = 0;
    public long totalDebt = 0;
    public long totalCredit = 0;


    private AccountingDbHelper db;
    private Context context;
    private DecimalFormat amountFormat;

    public MonthlyAdapter(Context c, String begin, String end, int reportType) {
        this.context = c;
        db = new AccountingDbHelper(c);

        // The first load passes -1 as the category; reload takes it from its caller.
        summary = db.loadAccountReport(begin, end, reportType, -1);

        this.totalIncome = summary.getTotalIncome();
        this.totalExpense = summary.getTotalExpense();
        this.totalDiscount = summary.getTotalDiscount();
        this.totalInstallment = summary.getTotalInstallment();
        this.totalDebt = summary.getTotalDebt();
        this.totalCredit = summary.getTotalCredit();

        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the summary's items, so a loaded report must carry a
        // list.
        return summary.getItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a MonthlyViewHolder.
        bindHolder((MonthlyViewHolder) holder, position);
    }

    /**
     * Unlike the constructor, this takes a category filter. The totals are recopied before
     * notifyDataSetChanged so they match the redrawn rows.
     */
    public void reload(String begin, String end, int reportType, int categoryId) {
        summary = db.loadAccountReport(begin, end, reportType, categoryId);
        totalIncome = summary.getTotalIncome();
        totalExpense = summary.getTotalExpense();
        totalDiscount = summary.getTotalDiscount();
        totalInstallment = summary.getTotalInstallment();
        totalDebt = summary.getTotalDebt();
        totalCredit = summary.getTotalCredit();

        notifyDataSetChanged();
    }

    public void bindHolder(MonthlyViewHolder h, int position) {
        ReportEntry item = summary.getItems().get(position);

        // Types 0 and 4 get an up arrow; types 1, 3 and 5 get a down arrow. Any other type leaves
        // the image as it was. A recycled row may come from a type 6 entry, which hid the arrow.
        h.arrowView.setVisibility(View.VISIBLE);
        if (item.getType() == 0 || item.getType() == 4)
            h.arrowView.setImageResource(R.drawable.up_arrow);

        if (item.getType() == 1 || item.getType() == 3 || item.getType() == 5)
            h.arrowView.setImageResource(R.drawable.down_arrow);

        h.accountView.setText(item.getAccount());
        h.categoryView.setText(item.getCategory());
        h.dateView.setText(item.getDate());
        // Amount, a space, then the base currency; whole numbers show no decimal separator.
        h.balanceView.setText(amountFormat.format(item.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());

        // alternate row backgrounds
        if (position % 2 != 0)
            h.itemView.setBackgroundResource(R.drawable.xwhite_item);
        else
            h.itemView.setBackgroundResource(R.drawable.xgray_item);
        // Even positions get the gray background and odd ones the white, so row 0 is gray and row
        // 1 is white.
        h.commentsView.setText(item.getComments());

        // These overrides must follow the default setText calls above, because they replace the
        // category text set there: types 3 and 4 show the detail, and type 5 shows a prefixed
        // category.
        if (item.getType() == 3 || item.getType() == 4)
            h.categoryView.setText(item.getDetail());

        if (item.getType() == 5)
            h.categoryView.setText("قسط: " + item.getCategory());

        // Type 6 rows put prefixes on both the category and the account fields and hide the arrow.
        if (item.getType() == 6) {
            h.categoryView.setText("از حساب: " + item.getCategory());
            h.accountView.setText("به حساب: " + item.getAccount());
            h.arrowView.setVisibility(View.GONE);
        }
    }

    public MonthlyViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params, left for RecyclerView to attach.
        return new MonthlyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_monthly, parent, false));
    }

    public class MonthlyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are found once per holder so binding does no lookups.
         */
        ImageView arrowView;
        TextView commentsView;
        TextView accountView;
        TextView categoryView;
        TextView dateView;
        TextView balanceView;

        public MonthlyViewHolder(View v) {
            super(v);
            arrowView = (ImageView) v.findViewById(R.id.arrow);
            commentsView = (TextView) v.findViewById(R.id.tvComments);
            accountView = (TextView) v.findViewById(R.id.tvAccount);
            categoryView = (TextView) v.findViewById(R.id.tvCategory);
            dateView = (TextView) v.findViewById(R.id.tvDate);
            balanceView = (TextView) v.findViewById(R.id.tvBalance);
        }
    }
}
