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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obterel.com.personalaccounting.AccountWise;
import obterel.com.personalaccounting.Add_Account;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.acounts;

/**
 * AccountAdapter is an adapter that link data from database class and acounts list view.
 */
public class AccountAdapter extends RecyclerView.Adapter {


    ArrayList<Bank> accounts;
    AccountingDbHelper db;
    private Context context;
    private int mode;


    /**
     * All accounts are loaded at once. mode controls row taps in bindAccount: 2 and 3 return the
     * tapped account to the caller, 4 also shows the card field and checks it first. Other modes
     * add no row tap.
     */
    public AccountAdapter(Context context, int mode) {
        this.context = context;
        db = new AccountingDbHelper(context);
        accounts = db.loadAccounts();
        this.mode = mode;
    }

    /**
     * show a popup menu for item of recyclerView.
     *
     * @param v        view item that be the base of popup menu
     * @param accountId id of account that clicked
     */
    private void showMenu(View v, final int accountId) {
        // accountId comes from the report button, not a list index. Both menu actions forward it
        // as IdAccount.
        PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);

        // set listener to item of menu
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                switch (arg0.getItemId()) {
                    case R.id.btnReportAccount:
                        openReport(accountId);
                        break;
                    case R.id.btnUpdateAccount:
                        openEdit(accountId);
                        break;
                    default:
                        break;
                }
                // Returning false does not mark the click as consumed.
                return false;
            }
        };

        // inflate menu xml to the menu
        popup.getMenuInflater().inflate(R.menu.menu_acounts, popup.getMenu());

        // set listener to items of menu
        popup.getMenu()
                .findItem(R.id.btnUpdateAccount)
                .setOnMenuItemClickListener(listener);

        // Both items share one listener, which picks the action by item id.
        popup.getMenu()
                .findItem(R.id.btnReportAccount)
                .setOnMenuItemClickListener(listener);

        // show menu
        popup.show();
    }

    /**
     * start activity of report.
     *
     * @param idAccount Id of account that clicked by user to choice to report.
     */
    private void openReport(int idAccount) {
        // The extra key must match the one AccountWise reads.
        Intent i = new Intent(context, AccountWise.class);
        i.putExtra("IdAccount", idAccount);
        context.startActivity(i);
    }

    /**
     * open adding form of account in edit mode.
     *
     * @param accountId id of account that clicked by user.
     */
    private void openEdit(int accountId) {
        // The context must be an acounts activity or the cast fails. Request code 1 is also used
        // by the edit button in bindAccount, so both come back the same way.
        Intent intent = new Intent(context, Add_Account.class);
        intent.putExtra("IdAccount", accountId);
        ((acounts) context).startActivityForResult(intent, 1);
    }

    /**
     * Get number of loaded accounts.
     */
    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * get new viewHolder from createHolder function.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * bind account to viewholder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        bindAccount((AccountViewHolder) viewholder, i);
    }

    /**
     * search account name and show them.
     *
     * @param s token for search to list.
     */
    public void search(String s) {
        // This replaces the list with the search result. reload() brings back the full list.
        accounts = db.searchAccounts(s);
        notifyDataSetChanged();
    }

    /**
     * bind information of account to viewholder.
     *
     * @param holder   viewholder that bind account information to it
     * @param position position of account in list of accounts.
     */
    public void bindAccount(final AccountViewHolder holder, final int position) {
        // A new formatter is made on every bind. With the default pattern, whole values get no
        // trailing separator; for example 1500 formats as "1,500" under an English locale.
        DecimalFormat myFormatter = new DecimalFormat();
        myFormatter.setDecimalSeparatorAlwaysShown(false);
        // Click handlers read holder.accountId when clicked, so a recycled holder always acts on
        // the account it was last bound to.
        holder.accountId = accounts.get(position).getId();
        holder.nameView.setText(accounts.get(position).getName());
        holder.dateView.setText(accounts.get(position).getAccountNumber());

        // A bank type id above 0 shows its icon, resolved as a drawable by name, and any exception
        // on the way is ignored, leaving the current image. Any other id clears the image.
        if (accounts.get(position).getRank() > 0) {
            try {
                ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.imgbank);
                avatar.setImageResource(context.getResources().getIdentifier(db.loadBankType(accounts.get(position).getRank()).getIcon(), "drawable", context.getPackageName()));
            } catch (Exception e) {

            }
        } else {
            ((ImageView) holder.itemView.findViewById(R.id.imgbank)).setImageDrawable(null);
        }
        // The balance is always followed by the base currency from AppSettings.
        holder.amountView.setText(myFormatter.format(accounts.get(position).getBalance()) + " " + AppSettings.getInstance().getBaseCurrency());

        // The stripe colour follows the position: odd rows use the white item, even rows the gray
        // one.
        if (position % 2 != 0)
            holder.itemView.setBackgroundResource(R.drawable.xwhite_item);
        else
            holder.itemView.setBackgroundResource(R.drawable.xgray_item);
        // This does the same as openEdit, including request code 1.
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Add_Account.class);
                intent.putExtra("IdAccount", holder.accountId);
                ((acounts) context).startActivityForResult(intent, 1);
            }
        });

        holder.reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu gets the account id, not the list position.
                showMenu(v, holder.accountId);
            }
        });

        // selection modes: return the chosen account to the caller
        if (mode == 2 || mode == 3)
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The account id goes back as IdAccount with RESULT_OK and the picker closes.
                    // The context must be an acounts activity.
                    Intent i = new Intent();
                    i.putExtra("IdAccount", holder.accountId);
                    acounts activity = ((acounts) context);
                    activity.setResult(activity.RESULT_OK, i);
                    activity.finish();
                }
            });

        // card payment mode: only an account with a 16 digit card number can be chosen
        if (mode == 4) {
            holder.cardLayout.setVisibility(View.VISIBLE);
            // getAddress is shown as the card number. An empty value shows fixed placeholder text
            // instead.
            if (accounts.get(position).getAddress().length() == 0)
                holder.cardView.setText("\u0646\u062f\u0627\u0631\u062f");
            else
                holder.cardView.setText(accounts.get(position).getAddress());
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The checks run at click time on the list entry at the bound position, in
                    // this order: empty first, then any length other than 16. Only a 16-character
                    // value returns the account.
                    if (accounts.get(position).getAddress().length() == 0)
                        Toast.makeText(context, "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_SHORT).show();
                    else if (accounts.get(position).getAddress().length() != 16)
                        Toast.makeText(context, "\u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a \u0628\u0647 \u062f\u0631\u0633\u062a\u06cc \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                    else {
                        Intent i = new Intent();
                        i.putExtra("IdAccount", holder.accountId);
                        acounts activity = ((acounts) context);
                        activity.setResult(activity.RESULT_OK, i);
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Inflate accountitemlist.xml and create new viewHolder for accounts.
     * This function used by onCreateViewHolder in this adapter.
     *
     * @return new account viewHolder inflated from accountitemlist.xml
     */
    public AccountViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accountitemlist, parent, false);
        return new AccountViewHolder(itemView);
    }

    /**
     * reload data from database.
     */
    public void reload() {
        accounts = db.loadAccounts();
        notifyDataSetChanged();

    }

    /**
     * AccountViewHolder is special class for representing any item of acounts recycler view list.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        int accountId;

        TextView nameView;
        TextView amountView;
        TextView dateView;
        LinearLayout cardLayout;
        TextView cardView;

        View reportButton;
        View editButton;

        public AccountViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvAccount);
            amountView = (TextView) itemView.findViewById(R.id.tvAmount);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            cardView = (TextView) itemView.findViewById(R.id.txt_cart_number);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.lyt_cart_number);
            reportButton = itemView.findViewById(R.id.imgaccountwise);
            editButton = itemView.findViewById(R.id.imgaccountedit);
        }
    }


}
