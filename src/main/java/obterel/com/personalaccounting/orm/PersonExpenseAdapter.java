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
import obterel.com.personalaccounting.ExpenseListPerson;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;

//تعریف کلاس PersonExpenseAdapter از جنس ExpandableListAdapter که تمامی رویداد های لود شدن و پر شدن لیست اینجا انجام می شود
public class PersonExpenseAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
    /**
     * Sum of the absolute value of each group's getId(). rebuild() only adds to it, so it is
     * zeroed before every rebuild.
     */
    public long total = 0;
    private Context context;
    private AccountingDbHelper repository;
    private DecimalFormat format;
    private ArrayList<CategoryGroup2> items;
    /**
     * Maps each CategoryGroup2 in groups to its list of Transaction2 children. A group with no
     * items gets no entry, so every loaded group is expected to have at least one item.
     */
    private HashMap childrenByGroup = new HashMap();
    private ArrayList groups = new ArrayList();


    //متد سازنده کلاس استاندارد
    public PersonExpenseAdapter(Context context , String startDate, String endDate  ) {

        this.context = context;
        // گرفتن اطلاعات از دیتابیس با توجه به تابع مربوطه از کلاس AccountingDbHelper با پارامتر تاریخ شروع و پایان که گزنیم
        repository = new AccountingDbHelper(context);
        // The first load passes -1 as the category, while reload() passes the caller's category.
        items = repository.loadPersonExpenseGroups(-1 , startDate , endDate);
        total = 0;
        rebuild();
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
    }



    @Override
    public int getRealChildrenCount(int groupPosition) {
        return ((ArrayList)childrenByGroup.get(groups.get(groupPosition))).size();

    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        //تعریف یک ویو با مشخص کردن یک نمونه لایوت سازنده
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_chils_list, null, false);
        }

        final Transaction2 child = (Transaction2) getChild(groupPosition, childPosition);

        final TextView tvCategory = (TextView) view.findViewById(R.id.tvCategory);
        // The title line shows the person's name, and tvNote, set further down, shows the category
        // name instead of the transaction note.
        tvCategory.setText(repository.loadPerson(child.getPersonId()).getPerson().getName().toString());
        final TextView tvNote = (TextView) view.findViewById(R.id.tvNote);

        final FontAswoneTextView ivLogo = (FontAswoneTextView) view.findViewById(R.id.ivLogo);

        // برای نمایش فونت آسوم لوگو از این کد استفاده شد
        String titleKey = repository.loadCategory(child.getCategoryId()).getTitleKey();
        // The category's icon name is matched against the declared fields of R.string. A null or
        // unknown name leaves name_res at -1, so the fa_picture_o glyph is shown.
        Field[] ID_Fields = R.string.class.getDeclaredFields();
        int name_res=-1;

        for (int i = 0; i < ID_Fields.length; i++) {
            if(ID_Fields[i].getName().equals(titleKey))
            {
                name_res = context.getResources().getIdentifier(ID_Fields[i].getName(), "string", context.getPackageName());
                break;
            }
        }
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

        // Any exception while loading the account, its bank type or the logo name, or a logo name
        // with no drawable, falls back to the generic ic_account_type drawable.
        try {
            id = res.getIdentifier(repository.loadBankType(repository.loadAccount(child.getAccountId()).getRank()).getIcon(), "drawable", context.getPackageName());
            if (id == 0)
                throw new Resources.NotFoundException();
            ivBank.setImageResource(id );

        } catch (Exception e) {
            // یک تصویر پیش فرض برای حالتی که هیج نوع بانک دیده نشده و از جدول اکانت ها فراخوانی نشده است . ذک تصویر متفرقه
            id = res.getIdentifier("ic_account_type", "drawable", context.getPackageName());
            ivBank.setImageResource(id );
        }

        //مقدار عدد تراکنش از جدول تراکنش ها و نمایش بر روی نمای تراکنش ها
        tvNote.setText(repository.loadCategory(child.getCategoryId()).getName());
        final TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        // Amounts are shown as absolute values, so a stored negative amount such as -2500 appears
        // as 2,500 in an English locale.
        tvAmount.setText(format.format(Math.abs(child.getAmount())) + " " + AppSettings.getInstance().getBaseCurrency());

        //باز کردن نمای ویرایش تراکنش هنگامی که روی گزینه مورد نظر می زنیم
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row opens the editor as a payment, whatever its category id. The context
                // must be the ExpenseListPerson activity, and the id goes under
                // "idIncpomeExpensePerson" with request code 1.
                Intent intent = new Intent(context, Add_IncomeExpensePerson.class);
                //ارسال شناسه ی تراکنش مر بوطه برای درخواست مشاهده جزایبات کار خود
                intent.putExtra("idIncpomeExpensePerson", child.getId());
                intent.putExtra("Type", true);
                ((ExpenseListPerson) context).startActivityForResult(intent, 1);
            }
        });
        return view;

    }


    public ArrayList<CategoryGroup2> getItems(){
        return  items;
    }


    //	Invalidates and reloads data.
    public void reload(int categoryId  , String startDate , String endDate){
        items = repository.loadPersonExpenseGroups(categoryId , startDate , endDate);
        total = 0;
        rebuild();
        notifyDataSetChanged();
    }

    /**
     * Clears and refills groups and childrenByGroup from items in order, so group positions match
     * items. The repeated put per item ends the same as a single put.
     */
    public void rebuild() {
        //تعریف عملکرد همگام سازی  , پاک کردن لیست ها, گروه ها و چایلد های مربوطه جهت عملکرد مناسب آنها
        childrenByGroup.clear();
        groups.clear();
        //حلقه ی شمارنده برای تعداد داده های ناشی از بانک دیتا

        for (int i = 0; i < items.size(); i++) {
            CategoryGroup2 group = items.get(i);
            //اضاقه کردن شمارش
            total += Math.abs(group.getId());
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

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds() returns false, so ids change after a reload.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_parent_list, null, false);
        }
        // Both branches set the arrow because a recycled group view may come from the other expand
        // state.
        if(!isExpanded){
            final ImageView Iv=(ImageView)convertView.findViewById(R.id.ivAction);
            Iv.setImageResource(R.drawable.ic_arrow_drop_down_black_36dp);
        }else {
            final ImageView Iv=(ImageView)convertView.findViewById(R.id.ivAction);
            Iv.setImageResource(R.drawable.ic_arrow_drop_up_black_48dp);
        }
        final TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        CategoryGroup2 group = (CategoryGroup2) getGroup(groupPosition);
        // The group name is shown as is, with no date parsing or weekday.
        tvDate.setText(group.getName());
        tvDate.setTextColor(context.getResources().getColor(R.color.ExpenseHeader));
        final TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
        tvAmount.setText(format.format(Math.abs(group.getId())) + " " + AppSettings.getInstance().getBaseCurrency());
        return convertView;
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
}
