/*
 * Drives an AnimatedExpandableListView of income records grouped by day, loaded through
 * loadIncomeGroupsByDate for a date range and a filter. The constructor and reload share one
 * sequence: fetch the DayGroup list, zero totalAmount, then call rebuildIndex. That method fills
 * groupOrder and childrenByGroup, which every count and getter reads, and sums the day totals.
 * Child rows look up the category's name and glyph and the account's bank icon while drawing. A
 * tap on a child opens Add_Income for that record from the IncomesList activity.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import obterel.com.personalaccounting.Add_Income;
import obterel.com.personalaccounting.IncomesList;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;

public class IncomesAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Running sum of the day totals, read by callers after a load; rebuildIndex adds to it, so
     * each load zeroes it first.
     */
    public long totalAmount = 0;
    private ArrayList<DayGroup> groups;
    private Context context;
    /**
     * Each group maps to its list of Income rows; reads first get the key from groupOrder.
     */
    private HashMap childrenByGroup = new HashMap();
    /**
     * Groups in load order; group positions index this list.
     */
    private ArrayList groupOrder = new ArrayList();
    private AccountingDbHelper db;
    private DecimalFormat amountFormat;

    public IncomesAdapter(Context context, String from, String to) {
        this.context = context;
        db = new AccountingDbHelper(context);
        // The first load passes -1 as the filter, while reload passes its caller's value.
        this.groups = db.loadIncomeGroupsByDate(-1, from, to);
        totalAmount = 0;
        rebuildIndex();

        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The group object at this position is the key into the map.
        ArrayList children = (ArrayList) childrenByGroup.get(groupOrder.get(groupPosition));
        return children.size();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is, and every field below is rewritten.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_chils_list, null);
        }

        final Income child = (Income) getChild(groupPosition, childPosition);

        TextView categoryView = (TextView) convertView.findViewById(R.id.tvCategory);
        FontAswoneTextView logoView = (FontAswoneTextView) convertView.findViewById(R.id.ivLogo);
        // The category row is loaded twice, once here for its name and again below for its title
        // key.
        categoryView.setText(db.loadCategory(child.getCategoryId()).getName().toString());

        // the category's icon glyph is a string resource named by its title key
        int logoId = -1;
        String titleKey = db.loadCategory(child.getCategoryId()).getTitleKey();
        // Reflection over the generated R.string class finds a field named like the title key;
        // only a match is passed to getIdentifier.
        Field[] fields = R.string.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();

            if (name.equals(titleKey)) {
                logoId = context.getResources().getIdentifier(fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }

        // A second scan finds fa_picture_o, the fallback glyph.
        int defaultId = -1;
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();

            if (name.equals("fa_picture_o")) {
                defaultId = context.getResources().getIdentifier(fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }

        // With no field matching the title key, the fa_picture_o glyph is shown instead.
        if (logoId != -1) {
            logoView.setText(context.getResources().getString(logoId));
        } else {
            logoView.setText(context.getResources().getString(defaultId));
        }

        TextView commentsView = (TextView) convertView.findViewById(R.id.tvNote);
        commentsView.setText(child.getComments());

        TextView balanceView = (TextView) convertView.findViewById(R.id.tvAmount);

        ImageView ibBank = (ImageView) convertView.findViewById(R.id.ibBank);
        Resources res = context.getResources();
        try {
            // The account's rank is used as a bank type id, and that type's icon name is looked up
            // as a drawable. Any exception on the way shows ic_account_type.
            int resId = res.getIdentifier(db.loadBankType(db.loadAccount(child.getAccountId()).getRank()).getIcon(), "drawable", context.getPackageName());
            ibBank.setImageResource(resId);
        } catch (Exception x) {
            int resId = res.getIdentifier("ic_account_type", "drawable", context.getPackageName());
            ibBank.setImageResource(resId);
        }


        // Formatted amount plus the base currency; under an English-style locale 250000 shows as
        // 250,000 followed by the currency.
        balanceView.setText(amountFormat.format(child.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Add_Income.class);
                // IdIncome carries the record id; request code 1 lets IncomesList handle the
                // result, and context must be that activity for the cast.
                intent.putExtra("IdIncome", child.getId());
                ((IncomesList) context).startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    public ArrayList<DayGroup> getGroups() {
        return groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList chList = (ArrayList) childrenByGroup.get(groupOrder.get(groupPosition));
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupOrder.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupOrder.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        if (convertView != null) {
            v = convertView;
        } else {
            v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_parent_list, null);

        }
        // Both branches set the arrow, since a recycled header may still show the other state.
        if (isExpanded == false) {
            ImageView ivAction = (ImageView) v.findViewById(R.id.ivAction);
            ivAction.setImageResource(R.drawable.ic_arrow_drop_down_black_48dp);
        } else {
            ImageView ivAction = (ImageView) v.findViewById(R.id.ivAction);
            ivAction.setImageResource(R.drawable.ic_arrow_drop_up_black_48dp);
        }
        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
        DayGroup group = (DayGroup) getGroup(groupPosition);
        tvDate.setText(group.getDate());
        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);

        // The header shows the day's total in the same format as the child rows.
        tvAmount.setText(amountFormat.format(group.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Same steps as the constructor but with the caller's filter. Zeroing totalAmount before
     * rebuildIndex keeps the sum from doubling.
     */
    public void reload(int filter, String begin, String end) {
        this.groups = db.loadIncomeGroupsByDate(filter,begin, end);
        this.totalAmount = 0;
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * Clears both indexes and walks the groups in load order, adding each day's amount to
     * totalAmount; for example, days of 200 and 300 add 500.
     */
    public void rebuildIndex() {
        childrenByGroup.clear();
        groupOrder.clear();

        for (int i = 0; i < groups.size(); i++) {
            DayGroup group = groups.get(i);
            this.totalAmount = this.totalAmount + group.getAmount();
            groupOrder.add(group);

            // The same entry is written once per item, so only groups with items get a map entry.
            for (int j = 0; j < group.getItems().size(); j++) {
                childrenByGroup.put(group, group.getItems());
            }
        }
    }
}
