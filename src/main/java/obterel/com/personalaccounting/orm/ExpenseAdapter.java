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

import obterel.com.personalaccounting.Add_Expense;
import obterel.com.personalaccounting.ExpensesList;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

//تعریف کلاس  ExpenseAdapter از جنس ExpandableListAdapter که تمامی رویداد های لود شدن و پر شدن لیست اینجا انجام می شود


public class ExpenseAdapter extends  AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Sum of every group's getId(), built up by rebuild(). rebuild() only adds to it, so it must
     * be zeroed before each rebuild or the previous sum is counted twice.
     */
    public long total = 0;
    private Context context;
    private ArrayList<CategoryGroup2> items;
    /**
     * Maps each CategoryGroup2 in groups to its list of Transaction2 children. A group with an
     * empty item list gets no entry, so getRealChildrenCount and getChild expect every loaded
     * group to have at least one item.
     */
    private HashMap childrenByGroup = new HashMap();
    private ArrayList groups = new ArrayList();
    private DecimalFormat format;
    private AccountingDbHelper repository;

    //متد سازنده کلاس استاندارد
    public ExpenseAdapter(Context context , String startDate, String endDate  ) {
        this.context = context;
     // گرفتن اطلاعات از دیتابیس با توجه به تابع مربوطه از کلاس AccountingDbHelper با پارامتر تاریخ شروع و پایان که گزنیم
        repository = new AccountingDbHelper(context);
        // The first load passes -1 as the category, while reload() passes the caller's category.
        items = repository.loadExpenseGroupsByDate(-1 , startDate , endDate);

        total = 0;
        rebuild();
        // Amounts with no fraction print without a decimal point, with the default locale's
        // grouping.
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Looks up the group object, not its position, so groups and childrenByGroup must be
        // rebuilt together.
        return ((ArrayList)childrenByGroup.get(groups.get(groupPosition))).size();
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        //تعریف یک ویو با مشخص کردن یک نمونه لایوت سازنده
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_chils_list, null, false);
        }

        //تعریف فراخوانی کلاس تراکنش و گبترن مقدار چایلد با توجه به گروپ پوزیشن و چایلد پوزیشن
        final Transaction2 child = (Transaction2) getChild(groupPosition, childPosition);

        final TextView tvCategory = (TextView) view.findViewById(R.id.tvCategory);
        final TextView tvNote = (TextView) view.findViewById(R.id.tvNote);
        tvNote.setText(child.getNote());
        // The category is loaded again just below for its icon name, so each row does two category
        // lookups.
        tvCategory.setText(repository.loadCategory(child.getCategoryId()).getName().toString());

        final FontAswoneTextView ivLogo = (FontAswoneTextView) view.findViewById(R.id.ivLogo);

        // برای نمایش فونت آسوم لوگو از این کد استفاده شد
        String titleKey = repository.loadCategory(child.getCategoryId()).getTitleKey();
        // The category's icon name is matched against the declared fields of R.string, so only
        // names that exist as string resources are used. A null or unknown name leaves name_res at
        // -1.
        Field[] ID_Fields = R.string.class.getDeclaredFields();
        int name_res=-1;

        for (int i = 0; i < ID_Fields.length; i++) {
            if(ID_Fields[i].getName().equals(titleKey))
            {
                name_res = context.getResources().getIdentifier(ID_Fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }
       // The fallback glyph is found by the same scan on every row, even when it is not needed.
       int fa_picture_id = -1;
        for (int i = 0; i < ID_Fields.length; i++) {
            if (ID_Fields[i].getName().equals("fa_picture_o")) {
                fa_picture_id = context.getResources().getIdentifier(ID_Fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }
        //در صورت نبود علطی دیتامیس و عدم یافتن یک کتگوری از نمای کتگوری ها , نمایش عکس پیش فرش نمای کتگوری ادد و یا ویرایش کتگوری در تعریف ی تراکنش
        if(name_res != -1)
        {
                ivLogo.setText(context.getResources().getString(name_res));

        }
        else
             ivLogo.setText(context.getResources().getString(fa_picture_id));


        //تعریف لوگوی بانک از جدول اکانت ها
        final ImageView ivBank = (ImageView) view.findViewById(R.id.ibBank);
        Resources res = context.getResources();
        int id;

        // Any exception while loading the account, its bank type or the logo name falls back to
        // the generic ic_account_type drawable.
        try {
            id = res.getIdentifier(repository.loadBankType(repository.loadAccount(child.getAccountId()).getRank()).getIcon(), "drawable", context.getPackageName());
            ivBank.setImageResource(id);

        } catch (Exception e) {

            // یک تصویر پیش فرض برای حالتی که هیج نوع بانک دیده نشده و از جدول اکانت ها فراخوانی نشده است . ذک تصویر متفرقه
            id = res.getIdentifier("ic_account_type", "drawable", context.getPackageName());
            ivBank.setImageResource(id);
        }

        //مقدار عدد تراکنش از جدول تراکنش ها و نمایش بر روی نمای تراکنش ها
        final TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);

        // The amount is shown with its stored sign, followed by the base currency from
        // AppSettings.
        tvAmount.setText(format.format(child.getAmount()) + " " + AppSettings.getInstance().getBaseCurrency());

        //باز کردن نمای ویرایش تراکنش هنگامی که روی گزینه مورد نظر می زنیم
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Rows whose category id is 0 do nothing when tapped.
              if( child.getCategoryId() != 0 ) {
                  // The context must be the ExpensesList activity. It is cast to start Add_Expense
                  // for a result with request code 1, and the transaction id goes under
                  // "IdExpense".
                  Intent intent = new Intent(context, Add_Expense.class);
                  //ارسال شناسه ی تراکنش مر بوطه برای درخواست مشاهده جزایبات کار خود
                  intent.putExtra("IdExpense", child.getId());
                  ((ExpensesList) context).startActivityForResult(intent, 1);
              }
            }
        });
        return view;

    }

    public ArrayList<CategoryGroup2> getItems(){
        return  items;
    }

    //	Invalidates and reloads data.
    public void reload(int categoryId  , String  startDate , String  endDate){
        items = repository.loadExpenseGroupsByDate(categoryId , startDate , endDate);
        total = 0;
        rebuild();
        notifyDataSetChanged();
    }

    /**
     * Clears groups and childrenByGroup and refills them from items in the same order, so group
     * positions match items. The inner loop repeats the same put once per item, which ends the
     * same as a single put.
     */
    public void rebuild() {
        //تعریف عملکرد همگام سازی  , پاک کردن لیست ها, گروه ها و چایلد های مربوطه جهت عملکرد مناسب آنها
        childrenByGroup.clear();
        groups.clear();
        //حلقه ی شمارنده برای تعداد داده های ناشی از بانک دیتا
        for (int i = 0; i < items.size(); i++) {
            CategoryGroup2 group = items.get(i);
            //اضاقه کردن شمارش
            total += group.getId();
            groups.add(group);

            //یک حلقه دیگر شمارنده برای داده های ادرس های لینکد لیست مربوطه
            for (int j = 0; j < group.getItems().size(); j++)
            childrenByGroup.put(group, group.getItems());

        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ArrayList)childrenByGroup.get(groups.get(groupPosition))).get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds() returns false, so ids change when the data is
     * reloaded.
     */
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
       // Children cannot be selected through the list. Taps reach the OnClickListener set on each
       // child row instead.
       return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_parent_list, null, false);
        }

        // Both branches set the arrow because a recycled group view may come from the other expand
        // state.
        if(!isExpanded){
            final ImageView Iv=(ImageView)view.findViewById(R.id.ivAction);
            Iv.setImageResource(R.drawable.ic_arrow_drop_down_black_48dp);
        }else {
            final ImageView Iv=(ImageView)view.findViewById(R.id.ivAction);
            Iv.setImageResource(R.drawable.ic_arrow_drop_up_black_48dp);
        }

        final TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        CategoryGroup2 group = (CategoryGroup2) getGroup(groupPosition);

        // The group name is parsed as a Persian date so its weekday name can be appended after a
        // space.
        PersianDate pdate = new PersianDate();
        pdate.parse(group.getName());
        tvDate.setText(group.getName() + " " + pdate.getDayName());
        tvDate.setTextColor(context.getResources().getColor(R.color.ExpenseHeader));
        final TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        tvAmount.setText(format.format(group.getId()) + " " + AppSettings.getInstance().getBaseCurrency());

        return view;
    }
}
