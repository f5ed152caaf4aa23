package obterel.com.personalaccounting.SMS;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obterel.com.personalaccounting.Add_Account;
import obterel.com.personalaccounting.Add_Expense;
import obterel.com.personalaccounting.Add_Income;
import obterel.com.personalaccounting.Add_IncomeExpensePerson;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.SMS.model.SmsResult;
import obterel.com.personalaccounting.TransforAccount;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.BankItem;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

/**
 * The rows of one SMS page: the bank messages of a range, either not yet recorded or already
 * recorded. Loading runs off the main thread; refresh shows what was loaded. A tap on a message
 * not yet recorded offers the screens that turn it into a record, each started for a result.
 */
public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.ViewHolder> {
    public long total;
    private final Context context;
    private final boolean recorded;
    private ArrayList<SmsItem> items = new ArrayList<>();

    public SmsAdapter(Context activity, boolean recorded, PersianDate from, PersianDate to) {
        this.context = activity;
        this.recorded = recorded;
        loadRange(from, to);
    }

    public void loadTransactions(PersianDate from, PersianDate to, int type, int accountId, String msg) {
        SmsResult result = new SmsParser(context).findMessages(recorded, String.valueOf(from.getTimeInMillis()),
                String.valueOf(to.getTimeInMillis()), type, accountId, msg);
        items = result.getMessages() == null ? new ArrayList<SmsItem>() : result.getMessages();
        total = result.getTotal();
    }

    public void loadRange(PersianDate from, PersianDate to) {
        loadTransactions(from, to, -1, -1, "");
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SmsItem item = items.get(position);
        holder.bank.setText(item.getBankName() + " - " + (item.getType() == 1 ? "واریز" : "برداشت"));
        holder.amount.setText(item.getAmount());
        holder.account.setText(item.getAccountNumber());
        holder.date.setText(item.getDate());
        holder.body.setText(item.getComment());
        holder.itemView.setOnClickListener(recorded ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRecord(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // A deposit becomes an income or a receipt from a person; a withdrawal an expense, a payment
    // to a person or a transfer from the message's account, or it opens that account, whose
    // balance before the withdrawal Add_Account takes as amount plus balance after.
    private void chooseRecord(final SmsItem item) {
        final boolean deposit = item.getType() == 1;
        String[] labels = deposit ? new String[]{"درآمد", "دریافت از شخص"}
                : new String[]{"هزینه", "پرداخت به شخص", "انتقال", "حساب جدید"};
        new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (which == 3) {
                    intent = new Intent(context, Add_Account.class);
                    intent.putExtra("IdAccount", -2);
                    intent.putExtra("idbank", bankTypeId(item.getBankName()));
                    intent.putExtra("Stock", item.getStock());
                } else if (which == 1) {
                    intent = new Intent(context, Add_IncomeExpensePerson.class);
                    intent.putExtra("idIncpomeExpensePerson", -2);
                    intent.putExtra("Type", !deposit);
                } else if (which == 2) {
                    intent = new Intent(context, TransforAccount.class);
                    intent.putExtra("IdTrasnfer", -2);
                } else if (deposit) {
                    intent = new Intent(context, Add_Income.class);
                    intent.putExtra("IdIncome", -2);
                } else {
                    intent = new Intent(context, Add_Expense.class);
                    intent.putExtra("IdExpense", -2);
                }
                intent.putExtra("date", item.getDate());
                intent.putExtra("Amount", item.getAmount());
                intent.putExtra("Commnent", item.getComment());
                intent.putExtra("idSMS", item.getSmsId());
                intent.putExtra("AccountNumber", item.getAccountNumber());
                ((Activity) context).startActivityForResult(intent, 1);
            }
        }).show();
    }

    // The rules name their banks as the bank types do; -1 when none has the name.
    private int bankTypeId(String name) {
        for (BankItem bank : new AccountingDbHelper(context).loadBankTypes()) {
            if (bank.getName().equals(name)) {
                return bank.getId();
            }
        }
        return -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView bank;
        final TextView amount;
        final TextView account;
        final TextView date;
        final TextView body;

        ViewHolder(View view) {
            super(view);
            bank = (TextView) view.findViewById(R.id.tvBank);
            amount = (TextView) view.findViewById(R.id.tvAmount);
            account = (TextView) view.findViewById(R.id.tvAccount);
            date = (TextView) view.findViewById(R.id.tvDate);
            body = (TextView) view.findViewById(R.id.tvBody);
        }
    }
}
