/*
 * Lists the reminders whose dates fall in a given range, reusing the account row layout and the
 * account popup menu. The list is loaded from AccountingDbHelper in the constructor and replaced
 * by reloadReminders, which redraws every row. Each row shows the title with the linked person's
 * name, the reminder date and time, and the register date. Its menu button offers only editing,
 * which opens Add_reminder for that id.
 */
package obterel.com.personalaccounting.Reminders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Reminder;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.PersonLedger;

public class ReminderAdapter extends RecyclerView.Adapter {

    private Context context;
    AccountingDbHelper database;
    List<ReminderItem> reminders;

    /**
     * The range strings go straight to loadRemindersInRange, so the list is filled before the
     * first getItemCount call.
     */
    public ReminderAdapter(Context context, String startRange, String endRange) {
        this.context = context;
        database = new AccountingDbHelper(context);
        reminders = database.loadRemindersInRange(startRange, endRange);
    }

    /**
     * Builds the row's popup from the account menu with the report entry hidden, so only the
     * update entry acts on id.
     */
    private void showItemMenu(View v, final int id) {

        PopupMenu popup;

        popup = new PopupMenu(context, v, Gravity.RIGHT);


        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.btnUpdateAccount:
                        editReminder(id);
                        break;

                }

                // Returning false leaves the click unconsumed, so the menu's usual handling still
                // runs after editReminder.
                return false;
            }
        };

        popup.getMenuInflater().inflate(R.menu.menu_acounts, popup.getMenu());
        popup.getMenu().findItem(R.id.btnUpdateAccount).setOnMenuItemClickListener(listener);
        popup.getMenu().findItem(R.id.btnReportAccount).setVisible(false);
        popup.show();

    }

    /**
     * Opens Add_reminder in edit mode under the IdReminder key its onCreate reads. The context
     * must be a Reminder activity, which receives the result under request code 1.
     */
    private void editReminder(int reminderId) {
        Intent intent = new Intent(context, Add_reminder.class);
        intent.putExtra("IdReminder", reminderId);
        ((Reminder) context).startActivityForResult(intent, 1);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReminder((ReminderViewHolder) holder, position);
    }

    /**
     * Replaces the whole list for a new range and redraws all rows rather than individual changes.
     */
    public void reloadReminders(String start, String end) {
        reminders = database.loadRemindersInRange(start, end);
        notifyDataSetChanged();
    }

    public void bindReminder(final ReminderViewHolder holder, int position) {
        ReminderItem item = reminders.get(position);
        // Kept on the holder so the menu listener reads the id of whichever item is bound now,
        // since holders are recycled across positions.
        holder.reminderId = item.getId();

        holder.menuButton.setVisibility(View.VISIBLE);


        holder.registerDateView.setVisibility(View.VISIBLE);
        holder.registerDateView.setText("ثبت در " + item.getRegisterDate());

        // Alternates backgrounds by position parity: rows 0, 2 and 4 are grey, and rows 1 and 3
        // white.
        if (position % 2 == 0)
            holder.itemView.setBackgroundResource(R.drawable.xgray_item);
        else
            holder.itemView.setBackgroundResource(R.drawable.xwhite_item);
        // -1 means no linked person. Otherwise the name is appended, giving "Title(Name)", while
        // that person still exists.
        if (item.getPersonId() != -1) {
            String title = item.getTitle();
            PersonLedger ledger = database.loadPerson(item.getPersonId());
            if (ledger != null) title += "(" + ledger.getPerson().getName() + ")";

            holder.titleView.setText(title);

        } else
            holder.titleView.setText(item.getTitle());
        holder.dateView.setText("یادآوری :" + item.getDate() + " | " + item.getHour() + ":" + item.getMinute());

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemMenu(v, holder.reminderId);
            }
        });
    }

    /**
     * Inflates the account row layout with attachToRoot false, because RecyclerView attaches the
     * view itself.
     */
    public ReminderViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ReminderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.accountitemlist, parent, false));
    }

    /**
     * Caches the row's views, found by the account layout ids, together with the id of the
     * reminder currently shown.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, dateView, registerDateView;
        View menuButton, editButton;
        int reminderId;

        public ReminderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvAccount);
            dateView = (TextView) view.findViewById(R.id.tvAmount);
            registerDateView = (TextView) view.findViewById(R.id.tvDate);
            menuButton = view.findViewById(R.id.imgaccountwise);
            editButton = view.findViewById(R.id.imgaccountedit);
        }

    }

}
