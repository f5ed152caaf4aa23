/*
 * Feeds an AnimatedExpandableListView with income records grouped by day, each group a DayGroup
 * loaded through AccountingDbHelper for a date range. The constructor and reload both fetch the
 * groups, zero totalAmount and then call rebuildIndex. That method rebuilds the group order list
 * and the group-to-items map that every count and getter reads, and sums the day totals. Child
 * rows look up the person's group name, the category's name and glyph, and the account's bank icon
 * while drawing. A tap on a child opens Add_IncomeExpensePerson for that record from the
 * IncomeListPerson activity.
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

import obterel.com.personalaccounting.Add_IncomeExpensePerson;
import obterel.com.personalaccounting.IncomeListPerson;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;

public class IncomePersonAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Sum of the loaded day totals; public so the screen can read it after a load. rebuildIndex
     * only adds to it, so each load must zero it first.
     */
    public long totalAmount = 0;
    private ArrayList<DayGroup> groups;
    private Context context;
    /**
     * Maps each DayGroup to its item list; filled only by rebuildIndex.
     */
    private HashMap childrenByGroup = new HashMap();
    /**
     * Groups in load order; every group position indexes this list, which then supplies the map
     * key.
     */
    private ArrayList groupOrder = new ArrayList();
    private AccountingDbHelper db;
    /**
     * Uses the default-locale number pattern with the decimal separator hidden for whole numbers;
     * under an English-style locale 1500000 shows as 1,500,000.
     */
    private DecimalFormat amountFormat;

    public IncomePersonAdapter(Context context, String begin, String end) {
        this.context = context;
        db = new AccountingDbHelper(context);
        // -1 goes in the category slot that reload() later fills with categoryId.
        this.groups = db.loadPersonIncomeGroups(-1, begin, end);
        // Zeroed before rebuildIndex, which adds every day's amount onto it.
        totalAmount = 0;
        rebuildIndex();

        amountFormat = new DecimalFormat();
        amountFormat.setDecimalSeparatorAlwaysShown(false);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        ArrayList children = (ArrayList) childrenByGroup.get(groupOrder.get(groupPosition));
        return children.size();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is passed in; otherwise the old row is reused
            // and each field below is overwritten.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_chils_list, null);
        }

        final Income child = (Income) getChild(groupPosition, childPosition);
        TextView categoryView = (TextView) convertView.findViewById(R.id.tvCategory);
        // This text is not the category. The record's person is loaded, that person's rank is used
        // as a group id, and the group's name is shown.
        categoryView.setText(db.loadGroupPerson(db.loadPerson(child.getPersonId()).getPerson().getRank()).getName().toString());

        TextView noteView = (TextView) convertView.findViewById(R.id.tvNote);
        // The category name goes in the note field here.
        noteView.setText(db.loadCategory(child.getCategoryId()).getName());

        FontAswoneTextView logoView = (FontAswoneTextView) convertView.findViewById(R.id.ivLogo);
        // the category's icon glyph is a string resource named by its title key
        int logoId = -1;
        String titleKey = db.loadCategory(child.getCategoryId()).getTitleKey();
        // The generated R.string fields are scanned by name, and getIdentifier turns a match into
        // a resource id.
        Field[] fields = R.string.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();

            if (name.equals(titleKey)) {
                logoId = context.getResources().getIdentifier(fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }

        // A second scan looks up fa_picture_o, the glyph shown when the title key matches no
        // string.
        int defaultId = -1;
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();

            if (name.equals("fa_picture_o")) {
                defaultId = context.getResources().getIdentifier(fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }

        if (logoId != -1) {
            logoView.setText(context.getResources().getString(logoId));
        } else {
            logoView.setText(context.getResources().getString(defaultId));
        }


        TextView balanceView = (TextView) convertView.findViewById(R.id.tvAmount);

        ImageView ibBank = (ImageView) convertView.findViewById(R.id.ibBank);
        Resources res = context.getResources();
        try {
            // Bank icon chain: the record's account, then its rank used as a bank type id, then
            // that type's icon name looked up as a drawable. Any exception along the chain falls
            // back to ic_account_type.
            int resId = res.getIdentifier(db.loadBankType(db.loadAccount(child.getAccountId()).getRank()).getIcon(), "drawable", context.getPackageName());
            ibBank.setImageResource(resId);
        } catch (Exception x) {
            int resId = res.getIdentifier("ic_account_type", "drawable", context.getPackageName());
            ibBank.setImageResource(resId);
        }


        // Amount, then a space, then the base currency from AppSettings.
        balanceView.setText(amountFormat.format(child.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Add_IncomeExpensePerson.class);
                // Opens the editor for this record with request code 1, so IncomeListPerson
                // receives the result. The extra key is kept as spelled, and context must be that
                // activity for the cast.
                intent.putExtra("idIncpomeExpensePerson", child.getId());
                ((IncomeListPerson) context).startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList chList = (ArrayList) childrenByGroup.get(groupOrder.get(groupPosition));
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which matches hasStableIds returning false.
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
        // The arrow points down when collapsed and up when expanded; both branches set it because
        // the view may be recycled.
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
        // The group header shows the day's date and that day's total.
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

    public ArrayList<DayGroup> getGroups() {
        return groups;
    }

    /**
     * Steps run in order: load the groups for the category, zero the total, rebuild both indexes,
     * then redraw.
     */
    public void reload(int categoryId, String begin, String end) {
        this.groups = db.loadPersonIncomeGroups(categoryId, begin, end);
        this.totalAmount = 0;
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * Clears both indexes, then walks the groups in load order. Each group is added to groupOrder
     * and mapped to its own items, and its amount is added to totalAmount; for example, days of
     * 200 and 300 add 500 to whatever the total held.
     */
    public void rebuildIndex() {
        childrenByGroup.clear();
        groupOrder.clear();

        for (int i = 0; i < groups.size(); i++) {
            DayGroup group = groups.get(i);
            this.totalAmount = this.totalAmount + group.getAmount();
            groupOrder.add(group);

            // Each pass writes the same entry, so a group is mapped to its own item list only when
            // it has at least one item.
            for (int j = 0; j < group.getItems().size(); j++) {
                childrenByGroup.put(group, group.getItems());
            }
        }
    }
}
