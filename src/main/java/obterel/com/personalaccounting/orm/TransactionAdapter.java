/*
 * Binds a person's statement to a RecyclerView. load asks the database helper for the rows within
 * a date range and category, recomputes balance from them and redraws; filter and clearFilter are
 * the only ways to reload. onBindViewHolder turns each row's category id into a label, looking up
 * category and account names for every row. The arrow and the unsigned amount together show the
 * sign.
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
import java.util.ArrayList;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/**
 * The rows of one person's statement: the person entries, the checks received from the person,
 * the received checks spent to the person and the checks issued to the person, as
 * loadPersonExpenses returns them. balance is the sum of the signed amounts of the rows loaded.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private Context context;
    private AccountingDbHelper db;
    private int personId;
    private ArrayList<Transaction2> items;
    private DecimalFormat format;
    /**
     * Public and recomputed from 0 on every load, so a screen that reads it after filter sees the
     * filtered total.
     */
    public long balance = 0;

    public TransactionAdapter(Context context, int personId) {
        this.context = context;
        this.personId = personId;
        db = new AccountingDbHelper(context);
        format = new DecimalFormat();
        // The default DecimalFormat groups digits and prints no fraction for whole longs, so
        // 1500000 shows as 1,500,000 in an English locale.
        format.setDecimalSeparatorAlwaysShown(false);
        // Empty bounds and category -1 mean no filter, so the adapter starts with all the person's
        // rows.
        load("", "", -1);
    }

    /**
     * Keeps the rows dated from fromMillis to toMillis, and of the category when categoryId is not
     * -1. The bounds become the stored yyyy/MM/dd text.
     */
    public void filter(long fromMillis, long toMillis, int categoryId) {
        // Both bounds go through the same PersianDate text as stored dates, so a fromMillis on
        // Mehr 5 of 1403 becomes "1403/07/05". The time of day is dropped, so a toMillis anywhere
        // in its day keeps that whole day.
        load(new PersianDate(fromMillis).getDbDate(), new PersianDate(toMillis).getDbDate(), categoryId);
    }

    /**
     * Shows every row of the person again.
     */
    public void clearFilter() {
        load("", "", -1);
    }

    private void load(String from, String to, int categoryId) {
        items = db.loadPersonExpenses(from, to, categoryId, personId);
        balance = 0;
        // Signed amounts are summed, so money in and money out cancel: +500 and -200 give a
        // balance of 300.
        for (int i = 0; i < items.size(); i++) {
            balance = balance + items.get(i).getAmount();
        }
        // Redraws the whole list, since the row set can change entirely between loads.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_monthly, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction2 item = items.get(position);
        holder.dateText.setText(item.getDate());
        // Person entries carry their category; the check rows carry -1 (received) or -2 and -3
        // (issued).
        String kind;
        String account = "";
        // Ids of 0 and above are real categories. Either lookup may return null, which leaves that
        // label empty.
        if (item.getCategoryId() >= 0) {
            Category category = db.loadCategory(item.getCategoryId());
            kind = category != null ? category.getName() : "";
            Bank bank = db.loadAccount(item.getAccountId());
            if (bank != null)
                account = bank.getName();
        } else if (item.getCategoryId() == -1) {
            kind = "چک دریافتی";
        } else {
            kind = "چک صادره";
        }
        holder.categoryText.setText(kind);
        holder.accountText.setText(account);
        holder.commentText.setText(item.getNote());
        // Only the magnitude is shown, followed by the base currency; the sign goes to the arrow.
        // For example, -250000 shows as 250,000 with the down arrow.
        holder.amountText.setText(format.format(Math.abs(item.getAmount())) + " "
                + AppSettings.getInstance().getBaseCurrency());
        // Money received from the person points up and money paid to the person points down.
        holder.arrow.setImageResource(item.getAmount() >= 0 ? R.drawable.up_arrow : R.drawable.down_arrow);
    }

    /**
     * Caches the six row views of row_monthly so binding never looks them up again.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private ImageView arrow;
        private TextView dateText;
        private TextView categoryText;
        private TextView accountText;
        private TextView commentText;
        private TextView amountText;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            categoryText = (TextView) itemView.findViewById(R.id.tvCategory);
            accountText = (TextView) itemView.findViewById(R.id.tvAccount);
            commentText = (TextView) itemView.findViewById(R.id.tvComments);
            amountText = (TextView) itemView.findViewById(R.id.tvBalance);
        }
    }
}
