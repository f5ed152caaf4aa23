/*
 * Shows the transfers of a date range in a RecyclerView and lets the user open one for editing.
 * The constructor and reload fetch the list through one AccountingDbHelper that the adapter keeps
 * for its whole life. Each bind formats the date and amount, then queries the database twice more
 * to name the source and destination accounts. A per-row popup menu carries the holder's transfer
 * id to openEditTransfer, which starts the edit activity for a result from the hosting Tranfers
 * activity.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Tranfers;
import obterel.com.personalaccounting.TransforAccount;

public class AccountAdapter2 extends RecyclerView.Adapter<AccountAdapter2.AccountViewHolder> {

    private Context context;
    private AccountingDbHelper db;
    private List<Account> transfers;

    /**
     * Loads the list at construction; the same helper is reused by reload and by every bind.
     */
    public AccountAdapter2(Context context, String startDate, String endDate, int accountId) {
        this.context = context;
        db = new AccountingDbHelper(this.context);
        // -1 as the account lists the transfers of every account, as in reload.
        transfers = db.loadTransfersInRange(startDate, endDate, accountId);
    }
    /**
     * The context is cast to Tranfers, so this works only when the adapter was built with that
     * activity; request code 1 is what that activity receives back with the result.
     */
    private void openEditTransfer(int idTransfer){
        Intent intent = new Intent(context, TransforAccount.class);
        intent.putExtra("IdTrasnfer", idTransfer);
        Tranfers act = (Tranfers) context;
        act.startActivityForResult(intent, 1);
    }
    /**
     * Only the update item gets a listener; the transfer id is captured as final, so the click
     * uses the id of the row whose button opened the menu.
     */
    private void showTransferMenu(View reference, final  int transferId){
        PopupMenu popupMenu = new PopupMenu(context, reference, Gravity.RIGHT);
        MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnUpdateAccount:
                        openEditTransfer(transferId);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        popupMenu.getMenuInflater().inflate(R.menu.menu_acounts, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.btnUpdateAccount)
                .setOnMenuItemClickListener(onMenuItemClickListener);
        // The report item of the shared account menu is hidden for transfers.
        popupMenu.getMenu().findItem(R.id.btnReportAccount).setVisible(false);
        popupMenu.show();
    }
    @Override
    public int getItemCount() {
        return transfers.size();
    }

    @Override
    public AccountAdapter2.AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AccountAdapter2.AccountViewHolder holder, int position) {
        bindTransfer(holder, position);
    }

    /**
     * Replaces the whole list and notifies without item positions, so every visible row is
     * rebound.
     */
    public void reload(String startDate, String endDate, int accountId) {
        transfers = db.loadTransfersInRange(startDate, endDate, accountId);
        notifyDataSetChanged();
    }

    public void bindTransfer(final AccountViewHolder holder, int position) {

        // A new DecimalFormat is made on each bind and groups digits per the default locale, e.g.
        // 1500000 prints as 1,500,000, with no separator for whole numbers.
        DecimalFormat format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
        Account transfer = transfers.get(position);
        // The menu passes the transfer id to openEditTransfer.
        holder.transferId = transfer.getId();
        holder.menuButton.setVisibility(View.VISIBLE);
        holder.summaryText.setVisibility (View.VISIBLE);
        // Odd positions get the white background and even ones the gray, e.g. row 0 gray and row 1
        // white; both branches set it, so a recycled view never keeps its old color.
        if (position % 2 != 0)
            holder.itemView.setBackgroundResource(R.drawable.xwhite_item);
        else
            holder.itemView.setBackgroundResource(R.drawable.xgray_item);
        // Date, a tab, the amount, then the base currency with no space between; AppSettings must
        // already be constructed for getInstance to be non-null.
        holder.summaryText.setText(transfer.getDate() + "\t" + format.format(transfer.getAmount()) + AppSettings.getInstance().getBaseCurrency());
        Bank bank = db.loadAccount(transfer.getFromAccount());
        holder.fromAccountText.setText("از حساب: " + bank.getName());
        Bank toBank = db.loadAccount(transfer.getToAccount());
        holder.toAccountText.setText("به حساب: " + toBank.getName());
        // Reads holder.transferId at click time, so a recycled holder opens the id of the transfer
        // it currently shows.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showTransferMenu(v,holder.transferId);
            }
        });
        // The icon is looked up only for a rank above zero, and cleared otherwise. Any failure
        // while resolving or setting it is ignored, so the row is still bound.
        if (bank.getRank() > 0) {
            try {
                BankItem bankType = db.loadBankType(bank.getRank());
                ImageView bankImg = (ImageView) holder.itemView.findViewById(R.id.imgbank);
                // The bank type's icon name is turned into a drawable id by a name lookup in this
                // package at run time.
                int id = context.getResources().getIdentifier(bankType.getIcon(), "drawable", context.getPackageName());
                bankImg.setImageResource(id);
            } catch (Exception ex) {
            }
        } else {
            holder.bankImage.setImageDrawable(null);
        }
    }

    public AccountViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accountitemlist, parent, false);
        return new AccountViewHolder(itemView);
    }

    /**
     * Field names do not follow the view ids: fromAccountText uses tvAccount, toAccountText uses
     * tvAmount and summaryText uses tvDate of the account row layout.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView summaryText;
        TextView fromAccountText;
        TextView toAccountText;
        int transferId;
        View menuButton;
        View editButton;
        ImageView bankImage;
        public AccountViewHolder(View itemView) {
            super(itemView);
            fromAccountText = (TextView) itemView.findViewById(R.id.tvAccount);
            toAccountText = (TextView) itemView.findViewById(R.id.tvAmount);
            summaryText = (TextView) itemView.findViewById(R.id.tvDate);
            menuButton = itemView.findViewById(R.id.imgaccountwise);
            editButton = itemView.findViewById(R.id.imgaccountedit);
            bankImage = (ImageView) itemView.findViewById(R.id.imgbank);
        }
    }
}
