package obterel.com.personalaccounting.Checks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AnimatedExpandableListView;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Bank;
import obterel.com.personalaccounting.orm.PersonLedger;
import obterel.com.personalaccounting.persindatepicker.date.PersianDatePickerDialog;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/**
 * Issued checks (CzechOut) of one status, grouped by issue date; status -1 lists them all. It is
 * the issued-check counterpart of orm.CheckListAdapter.
 */
public class CheckExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private static final String[] STATUS_NAMES = {"صادره", "پاس شده", "برگشتی", "برگشت از مشتری", "نقد شده"};

    public long total = 0;
    private String exportStart = "", exportEnd = "", storeStart = "", storeEnd = "";
    private int personId = -1, accountId = -1;
    private final Context context;
    private final TextView totalView;
    private final int status;
    private final AccountingDbHelper dao;
    private final DecimalFormat amountFormat;
    private ArrayList<CheckBook> groups = new ArrayList<>();

    public CheckExpandableAdapter(Context context, TextView totalView, int status) {
        this.context = context;
        this.totalView = totalView;
        this.status = status;
        dao = new AccountingDbHelper(context);
        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
        reloadGroups();
    }

    /**
     * The first pair bounds the issue date (DateExport), the second the due date (DateStore); a
     * null start means no bound. -1 means no person or account filter.
     */
    public void setFilter(PersianDate from, PersianDate to, PersianDate checkFrom, PersianDate checkTo,
                          int personId, int accountId) {
        exportStart = from != null ? from.getDateString() : "";
        exportEnd = from != null ? to.getDateString() : "";
        storeStart = checkFrom != null ? checkFrom.getDateString() : "";
        storeEnd = checkFrom != null ? checkTo.getDateString() : "";
        this.personId = personId;
        this.accountId = accountId;
        reloadGroups();
    }

    /**
     * Loads the checks again with the current filter and shows the new total.
     */
    public void reloadGroups() {
        groups = dao.loadCheckOutGroups(status, exportStart, exportEnd, storeStart, storeEnd, personId, accountId);
        total = 0;
        for (CheckBook group : groups) {
            total += group.getTotalAmount();
        }
        notifyDataSetChanged();
        totalView.setText(amountFormat.format(total) + " " + AppSettings.getInstance().getBaseCurrency());
    }

    /**
     * Deletes the check and takes back what Add_check did to the balances: an account payee gives
     * the amount back to the source account, a person payee gets it back. The source account also
     * gets back what a status change took: the amount of a passed check and a return's fee.
     */
    private void confirmDelete(final CheckItem check) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(context.getResources().getDrawable(R.drawable.confirm));
        builder.setTitle("آیا می خواهید چک حذف شود؟");
        builder.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dao.deleteCheckOut(check.getId()) > 0) {
                    if (check.getPayeeType() == 1) {
                        Bank source = dao.loadAccount(check.getAccountId());
                        source.setBalance(source.getBalance() + check.getAmount());
                        dao.updateAccount(source);
                        Bank target = dao.loadAccount(check.getPayeeId());
                        target.setBalance(target.getBalance() - check.getAmount());
                        dao.updateAccount(target);
                    } else {
                        PersonLedger payee = dao.loadPerson(check.getPayeeId());
                        payee.getPerson().setBalance(payee.getPerson().getBalance() + check.getAmount());
                        dao.updatePersonDetail(payee);
                        long taken = (check.getStatus() == 1 ? check.getAmount() : 0) + check.getReturnFee();
                        if (taken != 0) {
                            Bank source = dao.loadAccount(check.getAccountId());
                            source.setBalance(source.getBalance() + taken);
                            dao.updateAccount(source);
                        }
                    }
                    ((checkoutlist) context).refreshLists();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("خیر", null);
        builder.show();
    }

    /**
     * The row's actions: an issued check can be passed, returned or given back by the payee, a
     * returned one given back; every check can be deleted. Item ids are the new statuses.
     */
    private void showCheckMenu(View anchor, final CheckItem check) {
        PopupMenu popup = new PopupMenu(context, anchor);
        if (check.getStatus() == 0) {
            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, STATUS_NAMES[1]);
            popup.getMenu().add(Menu.NONE, 2, Menu.NONE, STATUS_NAMES[2]);
        }
        if (check.getStatus() == 0 || check.getStatus() == 2) {
            popup.getMenu().add(Menu.NONE, 3, Menu.NONE, STATUS_NAMES[3]);
        }
        popup.getMenu().add(Menu.NONE, R.id.btnDelete, Menu.NONE, "حذف چک");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.btnDelete) {
                    confirmDelete(check);
                } else {
                    showStatusDialog(check, item.getItemId());
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Saves the new status with the dialog's date and notes. A pass takes the amount off the
     * source account and a return the fee typed here; a check the payee gave back changes only
     * its status.
     */
    private void showStatusDialog(final CheckItem check, final int status) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.changestatuscheck);
        final PersianDate date = new PersianDate();
        final EditText dateField = (EditText) d.findViewById(R.id.edtDate);
        dateField.setText(date.getDateString());
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(PersianDatePickerDialog view, int year, int month, int day) {
                        date.setDate(year, month, day);
                        dateField.setText(date.getDateString());
                    }
                }, date.getYear(), date.getMonth(), date.getDay()).show(((Activity) context).getFragmentManager(), "tag");
            }
        });
        final Bank source = dao.loadAccount(check.getAccountId());
        ((EditText) d.findViewById(R.id.edtaccount)).setText(source.getName());
        if (status == 3) {
            d.findViewById(R.id.rltop).setVisibility(View.GONE);
        }
        final EditText wageField = (EditText) d.findViewById(R.id.edtWage);
        if (status == 2) {
            wageField.setVisibility(View.VISIBLE);
        }
        d.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != 3) {
                    long wage = status == 2 ? Long.parseLong("0" + wageField.getText().toString()) : 0;
                    source.setBalance(source.getBalance() - (status == 1 ? check.getAmount() : wage));
                    dao.updateAccount(source);
                    check.setReturnFee(wage);
                }
                check.setStatus(status);
                check.setStatusDate(date.getDateString());
                check.setDescription(((EditText) d.findViewById(R.id.edtNotes)).getText().toString());
                dao.updateCheckOut(check);
                d.dismiss();
                ((checkoutlist) context).refreshLists();
            }
        });
        d.show();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.checkindialogmenu, null);
        }
        final CheckItem check = (CheckItem) getChild(groupPosition, childPosition);

        // payeeType 1: the payee is an account; 0: a person.
        String payee = null;
        if (check.getPayeeType() == 1) {
            Bank account = dao.loadAccount(check.getPayeeId());
            if (account != null) payee = account.getName();
        } else {
            PersonLedger person = dao.loadPerson(check.getPayeeId());
            if (person != null) payee = person.getPerson().getName();
        }
        ((TextView) convertView.findViewById(R.id.tvCategory)).setText(payee);
        ((TextView) convertView.findViewById(R.id.tvAmount)).setText(
                amountFormat.format(check.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());
        String state = check.getStatus() >= 0 && check.getStatus() < STATUS_NAMES.length
                ? STATUS_NAMES[check.getStatus()] : "";
        ((TextView) convertView.findViewById(R.id.tvNote)).setText(
                "وضعیت: " + state + " - سررسید: " + check.getDueDate());

        convertView.findViewById(R.id.ibAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckMenu(v, check);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Add_check.class);
                intent.putExtra("idcheck", check.getId());
                ((Activity) context).startActivityForResult(intent, 2);
            }
        });
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChecks().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChecks().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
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
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_parent_list, null);
        }
        ((ImageView) convertView.findViewById(R.id.ivAction)).setImageResource(isExpanded
                ? R.drawable.ic_arrow_drop_up_black_48dp : R.drawable.ic_arrow_drop_down_black_48dp);
        CheckBook group = (CheckBook) getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tvDate)).setText(group.getIssueDate());
        ((TextView) convertView.findViewById(R.id.tvAmount)).setText(
                amountFormat.format(group.getTotalAmount()) + " " + AppSettings.getInstance().getBaseCurrency());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
