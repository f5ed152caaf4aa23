/*
 * Shows checks grouped into CategoryGroup sections in an animated expandable list, loaded from
 * AccountingDbHelper by check status and by optional date, due-date and person filters. Each child
 * row shows a person's name, the amount from getDate() with the base currency, and a status label
 * chosen by getCategoryId(). The row's action menu opens dialogs that change that status, adjust
 * account or person balances, and save the check. Each of these dialogs, and a successful delete,
 * ends in refreshParentList, which reloads the host screen's tabs. The fields items, groups,
 * groupedChildren and totalAmount are rebuilt together. Several casts assume the context is a
 * checkinlist activity.
 */
package obterel.com.personalaccounting.orm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import obterel.com.personalaccounting.Add_check_in;
import obterel.com.personalaccounting.Checks.checkinlist;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/**
 * Group positions index the groups list, and child positions index the item list that
 * groupedChildren maps for that group.
 */
public class CheckListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Running sum of every group's getId() value. rebuildGroups only adds to it, so each caller
     * must reset it to 0 first.
     */
    public long totalAmount = 0;
    /**
     * Filter bounds passed to loadCheckInGroups as date strings. An empty string means no bound.
     */
    String startDate = "", endDate = "", dueStartDate = "", dueEndDate = "";
    /**
     * -1 means no person filter, as in the constructor's first load.
     */
    int personId = -1;
    private Context context;
    private AccountingDbHelper dao;
    private ArrayList<CategoryGroup> items;
    /**
     * Fixed at construction. Every load, filtered or not, asks only for checks of this status.
     */
    private int checkStatus;
    private DecimalFormat amountFormat;
    /**
     * Maps each CategoryGroup object to its own item list. Child lookups go through
     * groups.get(position), then this map.
     */
    private HashMap groupedChildren = new HashMap();
    /**
     * Ordered copy of items. Group positions in the list view index into it.
     */
    private ArrayList groups = new ArrayList();
    /**
     * Updated only by reloadData, so the total text stays as it is until the first filter or
     * reload.
     */
    private TextView totalView;

    /**
     * Loads the unfiltered groups for one status right away. It builds the shared structures
     * before the view exists, so the adapter is ready as soon as it is set on the list.
     */
    public CheckListAdapter(Context context, TextView totalView, int checkStatus) {

        this.context = context;
        this.checkStatus = checkStatus;
        dao = new AccountingDbHelper(context);
        // Empty bounds and person -1 give the same unfiltered query that setDateFilter produces
        // when every filter is null.
        items = dao.loadCheckInGroups(checkStatus, "", "", "", "",-1);
        totalAmount = 0;
        amountFormat = new DecimalFormat();
        // Whole amounts format without a trailing separator. With a fraction, the separator still
        // appears.
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        // Runs before totalView is assigned, so it only fills totalAmount and the group structures
        // and writes nothing to the screen.
        rebuildGroups();
        this.totalView = totalView;
    }

    /**
     * Shared dialog for the three account statuses: kind 1 from btnsavetobank, kind 2 from
     * btnsave, kind 3 from btncash. kind becomes the check's new category id. accountId preselects
     * an account, and -1 leaves none chosen.
     */
    private void showTransferDialog(final int accountId,
                                    final Transaction transaction, final int kind) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        final Dialog d = new Dialog(context);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.changestatuscheck);

        final EditText dateField = (EditText) d.findViewById(R.id.edtDate);
        // The picked date starts as today. The picker writes back into this same object, so Save
        // reads whatever was chosen last.
        final PersianDate calendar = new PersianDate(new Date().getTime());
        dateField.setText(calendar.getDisplayDate().toString());
        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance(
                        new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog view, int year, int month, int day) {
                                // Updates the shared calendar and also refreshes the visible text,
                                // so the field and the saved value match.
                                calendar.setDate(year, month, day);
                                dateField.setText(calendar.getDisplayDate().toString());
                            }
                        }, calendar.getYear(), calendar.getMonth(), calendar.getDay());
                // The picker needs the context to be a checkinlist activity, or this cast throws.
                persianDatePickerDialog.show(((checkinlist) context).getFragmentManager(), "tag");
            }
        });
        final EditText edtAccount = (EditText) d.findViewById(R.id.edtaccount);

        final List<Bank> accounts = dao.loadAccounts();
        // One-element array, so the anonymous listeners can change it. It holds an index into
        // accounts, not an account id, and -1 means nothing is chosen yet.
        final int[] selected = {-1};

        // Finds the account whose id matches and shows its name. The loop does not stop at the
        // first hit, so if ids repeat, the last match wins.
        if (accountId != -1) {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).getId() == accountId) {
                    edtAccount.setText(accounts.get(i).getName());
                    selected[0] = i;
                }
            }
        }
        edtAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String[] items = new String[accounts.size()];
                for (int i = 0; i < accounts.size(); i++) {
                    items[i] = accounts.get(i).getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                // Passing selected[0] checks the current choice when the list reopens. With -1, no
                // row is checked.
                builder.setSingleChoiceItems(items, selected[0], new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int item) {
                        edtAccount.setText(accounts.get(item).getName());
                        selected[0] = item;
                        dialog.dismiss();
                    }

                });
                builder.setTitle("انتخاب حساب");
                builder.show();
            }
        });

        d.findViewById(R.id.btnDelete).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
        d.findViewById(R.id.btnSave).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Save is blocked until an account is picked. The error marker on the
                        // field is the only feedback.
                        if (selected[0] == -1) {
                            edtAccount.setError(" ");
                            return;
                        } else {
                            edtAccount.setError(null);
                        }

                        // The picked date string is stored through setImage, and the notes text
                        // through setTitle. The other dialogs store them the same way.
                        transaction.setImage(calendar.getDateString().toString());
                        EditText edtNotes = (EditText) d.findViewById(R.id.edtNotes);
                        transaction.setTitle(edtNotes.getText().toString());

                        Bank monybox = accounts.get(selected[0]);
                        // Kinds 2 and 3 add the check's value to the chosen account, while kind 1
                        // only links the account. Example: a value of 500 saved with kind 3 to an
                        // account holding 1000 leaves that account at 1500.
                        if (kind != 1) {
                            long balance = monybox.getBalance() + transaction.getDate();
                            monybox.setBalance(balance);
                        }

                        // getKind() now holds the chosen account id, and the category id holds the
                        // new status. confirmDelete and getRealChildView read both fields back in
                        // this form.
                        transaction.setKind(monybox.getId());
                        transaction.setCategoryId(kind);
                        // The check and the account are written as two separate updates, and the
                        // code checks neither result.
                        dao.updateCheckIn(transaction);
                        dao.updateAccount(monybox);
                        d.dismiss();
                        // Runs after dismiss. Reloading the host's tabs rebuilds this adapter's
                        // data from the database.
                        CheckListAdapter.this.refreshParentList();
                    }
                });

        // Starts from the dialog window's current attributes, then widens it to the full screen
        // width with wrap-content height, centred.
        wmlp.copyFrom(d.getWindow().getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wmlp.gravity = Gravity.CENTER;

        d.getWindow().setAttributes(wmlp);
        d.show();

    }

    /**
     * Asks for confirmation, deletes the check, then reverses the balance changes its status made.
     * currantView is the row the snackbar is attached to.
     */
    private void confirmDelete(final View currantView,
                               final Transaction transaction) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(
                context);
        builder2.setTitle("حذف چک");
        builder2.setIcon(context.getResources().getDrawable(
                R.drawable.confirm));

        builder2.setTitle("آیا می خواهید چک حذف شود؟");

        builder2.setPositiveButton("بلی",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // The account is loaded before the delete, while the check still carries
                        // its account id in getKind().
                        Bank mBox = dao.loadAccount(transaction.getKind());
                        long deletedRows = dao.deleteCheckIn(transaction.getId());
                        // Balances are reversed, the snackbar shown and the list refreshed only
                        // when the delete does not return -1. Otherwise the dialog just closes.
                        if (deletedRows != -1) {
                            PersonLedger fromPerson = dao.loadPerson(transaction.getBankId());
                            // For every status, the check's value is taken off the person found by
                            // getBankId(). Example: a value of 500 on a person at 2000 leaves
                            // 1500.
                            fromPerson.getPerson().setBalance(fromPerson.getPerson().getBalance() - transaction.getDate());
                            dao.updatePersonDetail(fromPerson);
                            // Reverses the per-status effect. Statuses 2 and 3 had credited the
                            // account, so the value is subtracted. Status 4 had debited the payee,
                            // so the value is added back.
                            switch (transaction.getCategoryId()) {
                                case 2:// واریز به حساب
                                case 3:// دریافت نقدی
                                    mBox.setBalance(mBox.getBalance() - transaction.getDate());
                                    dao.updateAccount(mBox);
                                    break;
                                case 4:// پرداخت به
                                    // For status 4, getKind() holds a person id set by
                                    // showSpendDialog, not an account id.
                                    PersonLedger payee = dao.loadPerson(transaction.getKind());
                                    payee.getPerson().setBalance(payee.getPerson().getBalance() + transaction.getDate());
                                    dao.updatePersonDetail(payee);
                                    break;
                                // Statuses 0 and 1 never changed an account balance, and status 5
                                // falls through the switch, so nothing is reversed for them.
                                case 0:// بدون وضعیت
                                    break;
                                case 1:// خوابانده شده به حساب
                                    break;
                            }

                            Snackbar snackbar = Snackbar.make(
                                    currantView,
                                    "چک با موفقیت حذف شد",
                                    Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.YELLOW);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.RED);
                            snackbar.show();
                            // Refreshes only inside the success branch, so a failed delete leaves
                            // the list as it was.
                            refreshParentList();

                        }
                        dialog.dismiss();
                    }
                });
        builder2.setNegativeButton("خیر", null);
        builder2.show();
    }

    /**
     * Builds the per-row action menu. The popup is anchored on the row's action button, while
     * anchorView is the whole row that the delete snackbar attaches to.
     */
    private void showCheckMenu(final View currentView, final Transaction t, final View anchorView) {
        PopupMenu popup = new PopupMenu(context, currentView);
        MenuItem.OnMenuItemClickListener menuListner = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btncash:
                        // Cash receipt starts with the account whose id is 1 preselected, if one
                        // exists.
                        showTransferDialog(1, t, 3);
                        break;

                    case R.id.btnback:
                        showReturnDialog(t);
                        break;
                    case R.id.btnDelete:
                        confirmDelete(anchorView, t);

                        break;
                    case R.id.btnsave:
                        // A check already linked to an account (getKind() not 0) keeps that
                        // account preselected. Otherwise the user must choose one.
                        if (t.getKind() != 0) {
                            showTransferDialog(t.getKind(), t, 2);
                        } else {
                            showTransferDialog(-1, t, 2);
                        }
                        break;
                    case R.id.btnsavetobank:
                        // Linking the check to an account starts with no account chosen.
                        showTransferDialog(-1, t, 1);
                        break;
                    case R.id.btnsavetoperson:
                        showSpendDialog(t);
                        break;

                    default:
                        break;
                }
                return true;
            }

        };

        // Each item gets a coloured HTML title and the same listener, which dispatches on the item
        // id.
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
        popup.getMenu().findItem(R.id.btnDelete)
                .setTitle(
                        Html.fromHtml("<font color='#d50000'>"
                                + "حذف چک" + "</font>")
                );
        popup.getMenu().findItem(R.id.btnDelete).setOnMenuItemClickListener(menuListner);
        popup.getMenu().findItem(R.id.btnsavetobank)
                .setTitle(
                        Html.fromHtml("<font color='#8bc34a'>"
                                + "خواباندن به حساب" + "</font>")
                );
        popup.getMenu().findItem(R.id.btnsavetobank).setOnMenuItemClickListener(menuListner);
        popup.getMenu().findItem(R.id.btnback)
                .setTitle(
                        Html.fromHtml("<font color='#aa00ff'>"
                                + "برگشت چک" + "</font>")
                );
        popup.getMenu().findItem(R.id.btnback).setOnMenuItemClickListener(menuListner);
        popup.getMenu().findItem(R.id.btncash)
                .setTitle(
                        Html.fromHtml("<font color='#0091ea'>"
                                + "دریافت نقدی" + "</font>")
                );
        popup.getMenu().findItem(R.id.btncash).setOnMenuItemClickListener(menuListner);
        popup.getMenu().findItem(R.id.btnsavetoperson)
                .setTitle(
                        Html.fromHtml("<font color='#304ffe'>"
                                + "خرج کردن چک" + "</font>")
                );
        popup.getMenu().findItem(R.id.btnsavetoperson).setOnMenuItemClickListener(menuListner);
        popup.getMenu().findItem(R.id.btnsave)
                .setTitle(
                        Html.fromHtml("<font color='#00bfa5'>"
                                + "واریز به حساب" + "</font>")
                );
        popup.getMenu().findItem(R.id.btnsave).setOnMenuItemClickListener(menuListner);
        // btnsave is hidden by default and is shown only for status 1 by the switch below.
        popup.getMenu().findItem(R.id.btnsave).setVisible(false);
        popup.show();

        // Visibility follows the current status. Status 0 offers every action except btnsave.
        // Status 1 offers btnsave and delete. Statuses 2 to 5 leave only delete.
        switch (t.getCategoryId()) {
            case 0:// بدون وضعیت
                popup.getMenu().findItem(R.id.btnsave).setVisible(false);
                break;
            case 1:// خوابانده شده به حساب
                // Hides every status action so that only the deposit action can be turned back on
                // for a check already linked to an account.
                hideMenuItems(popup);
                popup.getMenu().findItem(R.id.btnsave).setVisible(true);
                break;
            case 2:// واریز به حساب
            case 3://دریافت نقدی
            case 4://پرداخت به
            case 5://برگشت چک
                // These statuses are final states here, so after hideMenuItems only delete
                // remains.
                hideMenuItems(popup);
                break;

        }

    }

    // Spends the check to a chosen person
    private void showSpendDialog(final Transaction transaction) {

        // Reuses the changestatuscheck layout and relabels its account field to choose a person.
        // On save, the check gets status 4, with the person's id in getKind().
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        final Dialog d = new Dialog(context);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.changestatuscheck);

        final EditText dateField = (EditText) d.findViewById(R.id.edtDate);
        final PersianDate calendar = new PersianDate(new Date().getTime());
        dateField.setText(calendar.getDisplayDate().toString());
        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance(
                        new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog view, int year, int month, int day) {
                                calendar.setDate(year, month, day);
                                dateField.setText(calendar.getDisplayDate().toString());
                            }
                        },  calendar.getYear(), calendar.getMonth(), calendar.getDay());
                persianDatePickerDialog.show(((checkinlist) context).getFragmentManager(), "tag");
            }
        });
        final EditText edtAccount = (EditText) d.findViewById(R.id.edtaccount);

        // The picker list is loaded once when the dialog opens, and selected[0] indexes into it.
        final ArrayList<PersonLedger> persons = dao.loadPersons(-1);
        edtAccount.setHint("انتخاب شخص");
        ((ImageView) d.findViewById(R.id.img)).setImageResource(R.drawable.ic_user);
        ((TextView) d.findViewById(R.id.txtaccount)).setText("شخص");

        // Holds an index into persons, with -1 until a person is picked. Save refuses to continue
        // while it is -1.
        final int[] selected = {-1};
        final EditText edtNotes = (EditText) d.findViewById(R.id.edtNotes);

        edtAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String[] items = new String[persons.size()];
                for (int i = 0; i < persons.size(); i++) {
                    items[i] = persons.get(i).getPerson().getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setSingleChoiceItems(items, selected[0],
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int item) {
                                edtAccount.setText(persons.get(item)
                                        .getPerson().getName());
                                selected[0] = item;
                                dialog.dismiss();
                            }

                        });
                builder.setTitle("انتخاب شخص");
                builder.show();
            }
        });

        d.findViewById(R.id.btnDelete).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
        d.findViewById(R.id.btnSave).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selected[0] == -1) {
                            edtAccount.setError(" ");
                            return;
                        } else {
                            edtAccount.setError(null);
                        }
                        // getKind() now holds a person id, which is how confirmDelete and
                        // getRealChildView read it back for status 4.
                        transaction.setKind(persons.get(selected[0]).getPerson().getId());
                        transaction.setCategoryId(4);
                        transaction.setImage(calendar.getDateString().toString());
                        EditText edtNotes = (EditText) d.findViewById(R.id.edtNotes);
                        transaction.setTitle(edtNotes.getText().toString());

                        // The payee is reloaded by id so the latest balance is used. The check's
                        // value is subtracted from it. Example: a value of 500 on a payee at 800
                        // leaves 300. confirmDelete adds the 500 back.
                        PersonLedger payee = dao.loadPerson(persons.get(selected[0])
                                .getPerson().getId());
                        payee.getPerson().setBalance(payee.getPerson().getBalance() - transaction.getDate());
                        dao.updatePersonDetail(payee);
                        // The person is written before the check, and the two writes are
                        // independent.
                        dao.updateCheckIn(transaction);
                        CheckListAdapter.this.refreshParentList();
                        d.dismiss();

                    }

                });
        wmlp.copyFrom(d.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        d.getWindow().setAttributes(wmlp);
        d.show();

    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Counts the item list mapped to the group at this position.
        return ((ArrayList) groupedChildren.get(groups.get(groupPosition))).size();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled row. A recycled row gets every text and listener
        // reset below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.checkindialogmenu, null);
        }

        TextView categoryTv = (TextView) convertView
                .findViewById(R.id.tvCategory);

        TextView amountTv = (TextView) convertView.findViewById(R.id.tvAmount);
        final TextView noteTv = (TextView) convertView.findViewById(R.id.tvNote);

        // Resolves the check through getChild, the same group-then-map lookup used for counts.
        final Transaction transaction = (Transaction) getChild(groupPosition,
                childPosition);

        // The first column shows the name of the person found by getBankId(), loaded from the
        // database for each bind.
        categoryTv.setText(dao.loadPerson(transaction.getBankId()).getPerson().getName());

        // The value from getDate() is shown with the base currency from AppSettings.
        amountTv.setText(amountFormat.format(transaction.getDate()) + " " + AppSettings.getInstance().getBaseCurrency());
        // Chooses the label and colour by status. For statuses 1 and 2, getKind() is an account
        // id. For status 4, it is a person id.
        switch (transaction.getCategoryId()) {
            case 0:// بدون وضعیت
                noteTv.setText("وضعیت: موجود");
                noteTv.setTextColor(context.getResources().getColor(R.color.green_bar));
                break;
            case 1:// خوابانده شده به حساب
                String monyboxNamn = dao.loadAccount(transaction.getKind()).getName();
                noteTv.setText("خوابانده شده به حساب: " + monyboxNamn);
                noteTv.setTextColor(context.getResources().getColor(R.color.green_bar));
                break;
            case 2:// واریز به حساب
                monyboxNamn = dao.loadAccount(transaction.getKind()).getName();
                noteTv.setText("واریز شده به حساب:" + monyboxNamn);
                noteTv.setTextColor(context.getResources().getColor(R.color.green_bar));
                break;
            case 3:// دریافت نقدی
                noteTv.setText("دریافت نقدی");
                noteTv.setTextColor(context.getResources().getColor(R.color.blue_bar_Dark));
                break;
            case 4:// پرداخت به
                PersonLedger payee = dao.loadPerson(transaction.getKind());
                // The payee text is set only when the person loads. Otherwise the note keeps
                // whatever text the recycled row last had.
                if (payee != null) {
                    noteTv.setText("خرج شده به: " + payee.getPerson().getName());
                    noteTv.setTextColor(context.getResources().getColor(R.color.blue));
                }

                break;
            case 5:// برگشت چک
                noteTv.setText("برگشت چک");
                noteTv.setTextColor(context.getResources().getColor(R.color.red_bar));
                break;

        }
        // Listeners are reattached on every bind so they capture this row's check rather than the
        // one a recycled view last showed.
        final View rowView = convertView;
        convertView.findViewById(R.id.ibAction).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showCheckMenu(rowView.findViewById(R.id.ibAction), transaction, rowView);

                    }
                });
        // Tapping the row opens Add_check_in for this check's id with request code 1, started from
        // the host activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addCheckActivity = new Intent(context,
                        Add_check_in.class);
                addCheckActivity.putExtra("idcheck",
                        transaction.getId());
                ((checkinlist) context).startActivityForResult(
                        addCheckActivity, 1);
            }
        });

        return convertView;
    }

    /**
     * Every status change and every delete ends here. Reloading the host's tabs is what reloads
     * the list.
     */
    public void refreshParentList() {
        ((checkinlist) context).reloadAllTabs();
    }

    /**
     * Hides all five status actions and leaves delete visible.
     */
    public void hideMenuItems(PopupMenu popup) {
        popup.getMenu().findItem(R.id.btnsavetobank).setVisible(false);
        popup.getMenu().findItem(R.id.btnsave).setVisible(false);
        popup.getMenu().findItem(R.id.btncash).setVisible(false);
        popup.getMenu().findItem(R.id.btnback).setVisible(false);
        popup.getMenu().findItem(R.id.btnsavetoperson).setVisible(false);

    }

    // Marks the check as returned
    public void showReturnDialog(final Transaction transaction) {

        // Reuses the status dialog without any account or person choice. Only the date and notes
        // are collected.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        final Dialog d = new Dialog(context);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.changestatuscheck);

        final EditText dateField = (EditText) d.findViewById(R.id.edtDate);
        final PersianDate calendar = new PersianDate(new Date().getTime());
        dateField.setText(calendar.getDisplayDate().toString());
        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersianDatePickerDialog persianDatePickerDialog = PersianDatePickerDialog.newInstance(
                        new PersianDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(PersianDatePickerDialog view, int year, int month, int day) {
                                calendar.setDate(year, month, day);
                                dateField.setText(calendar.getDisplayDate().toString());
                            }
                        }, calendar.getYear(),calendar.getMonth(),  calendar.getDay());
                persianDatePickerDialog.show(((checkinlist) context).getFragmentManager(), "tag");
            }
        });

        EditText edtAccount = (EditText) d.findViewById(R.id.edtaccount);
        // Hides the account row and its label, because a returned check is not moved to anyone.
        d.findViewById(R.id.rltop).setVisibility(View.GONE);
        ((ImageView) d.findViewById(R.id.img)).setImageResource(R.drawable.ic_user);
        d.findViewById(R.id.txtaccount).setVisibility(View.GONE);

        d.findViewById(R.id.btnDelete).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
        d.findViewById(R.id.btnSave).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Sets status 5 with the date and notes. No account or person balance
                        // changes.
                        transaction.setCategoryId(5);//برگشت

                        transaction.setImage(calendar.getDateString().toString());
                        EditText edtNotes = (EditText) d.findViewById(R.id.edtNotes);
                        transaction.setTitle(edtNotes.getText().toString());

                        // Saves first, then refreshes the host list and closes the dialog.
                        dao.updateCheckIn(transaction);
                        CheckListAdapter.this.refreshParentList();
                        edtAccount.setError(null);
                        d.dismiss();

                    }
                });

        wmlp.copyFrom(d.getWindow().getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;

        d.getWindow().setAttributes(wmlp);
        d.show();

    }

    /**
     * A null start date clears both the start and end filters, and an empty string means no bound.
     * When startDate is given, endDate must be non-null too, and the same pairing holds for the
     * due dates. A person id of -1 applies no person filter, matching the unfiltered load in the
     * constructor.
     */
    public void setDateFilter(PersianDate startDate,
                              PersianDate endDate,
                              PersianDate dueStartDate,
                              PersianDate dueEndDate, int personId) {
        // The end date is read only when a start date is given, so each pair is set or cleared
        // together.
        if (startDate != null) {
            this.startDate = startDate.getDateString();
            this.endDate = endDate.getDateString();
        } else {
            this.startDate = "";
            this.endDate = "";
        }
        if (dueStartDate != null) {
            this.dueStartDate = dueStartDate.getDateString();
            this.dueEndDate = dueEndDate.getDateString();

        } else {
            this.dueStartDate = "";
            this.dueEndDate = "";
        }
        this.personId = personId;


        // Applies the new bounds at once, which also resets and redisplays the total.
        reloadData();
    }

    /**
     * Reloads with the current filters, then rebuilds groups and total, tells the list to redraw
     * and writes the total text, in that order.
     */
    public void reloadData() {
        items = dao.loadCheckInGroups(checkStatus, startDate, endDate, dueStartDate, dueEndDate,personId);
        // The reset is needed because rebuildGroups adds onto totalAmount. Without it, each reload
        // would add the new sums on top of the old total.
        totalAmount = 0;
        rebuildGroups();
        notifyDataSetChanged();
        totalView.setText(amountFormat.format(totalAmount) + " " + AppSettings.getInstance().getBaseCurrency());
    }

    /**
     * Clears and refills groups and groupedChildren from items, in the same order, and adds each
     * group's getId() to totalAmount.
     */
    public void rebuildGroups() {
        groupedChildren.clear();
        groups.clear();
        for (int i = 0; i < items.size(); i++) {
            CategoryGroup category = items.get(i);
            // getId() holds the group's amount, the same value getGroupView shows. Example: groups
            // of 300 and 200 give a total of 500.
            totalAmount += category.getId();
            groups.add(category);
            // A group gets its map entry only when it has at least one item. The same list is
            // stored again on each pass, so repeats change nothing.
            for (int j = 0; j < category.getItems().size(); j++) {
                groupedChildren.put(category, category.getItems());
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group object by position, then indexes into its mapped item list.
        return ((ArrayList) groupedChildren.get(groups.get(groupPosition))).get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Groups are identified by position, so ids change whenever the groups are rebuilt.
        return groupPosition;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are positions that shift after every reload, so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_parent_list, null);
        }
        // The arrow icon follows the expanded state, and it is set on every bind because the view
        // may be recycled.
        if (!isExpanded) {
            ((ImageView) convertView.findViewById(R.id.ivAction))
                    .setImageResource(R.drawable.ic_arrow_drop_down_black_48dp);
        } else {
            ((ImageView) convertView.findViewById(R.id.ivAction))
                    .setImageResource(R.drawable.ic_arrow_drop_up_black_48dp);
        }
        TextView dateTv = (TextView) convertView.findViewById(R.id.tvDate);
        TextView amountTv = (TextView) convertView.findViewById(R.id.tvAmount);

        CategoryGroup group = (CategoryGroup) getGroup(groupPosition);
        dateTv.setText(group.getName());
        // The header shows the group's name and its amount from getId(), the same value summed
        // into totalAmount.
        amountTv.setText(amountFormat.format(group.getId()) + " " + AppSettings.getInstance().getBaseCurrency());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows open their own screen through a click listener instead of list selection.
        return false;
    }


}
