/*
 * Lists the categories of one type in a RecyclerView and lets the user pick, edit or delete them.
 * The constructor and reload load categories by type, and filter loads them by type and search
 * text; each replaces the list and redraws all rows. bindRow shows each row's name and an icon
 * glyph, found by matching the category's title key against R.string field names. The action
 * button opens an edit dialog that can change the name and icon or delete the category. These
 * changes are written through AccountingDbHelper and update the shown row in place. Tapping the
 * row returns its id to the list_category activity.
 */
package obterel.com.personalaccounting.orm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import obterel.com.personalaccounting.IconFontAdapter;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;
import obterel.com.personalaccounting.list_category;

public class CategoryAdapter extends RecyclerView.Adapter {

    private AccountingDbHelper repository;
    private int categoryType;

    /**
     * selectedKey and selectedResId hold the icon being edited. All rows share them, and they are
     * reset from the row's own key each time an edit dialog opens.
     */
    String selectedKey;
    int selectedResId;
    /**
     * Scratch value that is overwritten on every bind. It holds the string id resolved last.
     */
    int textResId;

    private ArrayList<Category> categories;
    private Context context;

    /**
     * Becomes true after any successful delete or edit made through the edit dialog. Nothing in
     * this class sets it back to false.
     */
    public boolean changed = false;

    ArrayList<Integer> selectedIds = null;

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createRow(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CategoryViewHolder) holder, position);
    }

    public CategoryAdapter(Context context, int categoryType) {

        this.repository = new AccountingDbHelper(context);
        this.categoryType = categoryType;
        this.categories = this.repository.loadCategoriesByType(categoryType);
        this.context = context;
        selectedIds = new ArrayList<Integer>();
    }

    public void filter(String cat,int type) {
        categories = repository.loadCategories(type,cat);
        notifyDataSetChanged();
    }

    public void bindRow(final CategoryViewHolder holder, final int position) {
        holder.categoryId = categories.get(position).getId();
        holder.nameView.setText(categories.get(position).getName());

        // Reflection over R.string finds the field whose name equals the title key. The string
        // looked up under that name is the glyph the icon view draws. If no field matches, the
        // loop ends without touching the icon view.
        Field[] stringFields = R.string.class.getDeclaredFields();
        for (int i=0;i<stringFields.length;i++) {
            if(stringFields[i].getName().equals(categories.get(position).getTitleKey())){

                textResId = context.getResources().getIdentifier(stringFields[i].getName(),"string", context.getPackageName());

                String text = context.getResources().getString(textResId);
                holder.iconView.setText(text);

                break;
            }
        }

        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same scan seeds the shared selection with this row's current icon, so saving
                // without picking a new icon keeps the old key.
                Field[] stringFields = R.string.class.getDeclaredFields();
                for (int i=0;i<stringFields.length;i++) {
                    if(stringFields[i].getName().equals(categories.get(position).getTitleKey())){

                        selectedResId = context.getResources().getIdentifier(stringFields[i].getName(),"string", context.getPackageName());
                        selectedKey = stringFields[i].getName();
                        break;
                    }
                }
                // The add_category layout is reused as an edit form; its title, delete and save
                // buttons get edit-mode text below.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.add_category);

                FButton btnDelete = (FButton)dialog.findViewById(R.id.btnDelete);
                btnDelete.setText("حذف");
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deleting asks for confirmation first. Only the positive button acts; the
                        // negative one just closes the prompt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog2, int which) {

                                // On -1 the list is left untouched and a toast is shown. Any other
                                // result removes the row.
                                if(repository.deleteCategoryIfUnused(holder.categoryId) == -1)
                                    Toast.makeText(context, "این گروه قابل حذف نیست", Toast.LENGTH_LONG).show();
                                else {
                                    // The row leaves the shown list, searched or not, before
                                    // notifyItemRemoved uses the same position.
                                    categories.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());

                                    changed = true;
                                }
                                // This closes the edit dialog, not the prompt, whether or not the
                                // delete went through.
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("خیر", null);
                        builder.setTitle("آیا مطمئن هستید");
                        builder.show();
                    }
                });

                // The edit form's icon starts as the glyph the row currently shows.
                final FontAswoneTextView ivLogo = (FontAswoneTextView)dialog.findViewById(R.id.ivLogo);
                ivLogo.setText(holder.iconView.getText());
                ivLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog chooserDialog = new Dialog(context);
                        chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        chooserDialog.setContentView(R.layout.dialog_select_fontaswone);

                        // The chooser window is stretched to match its parent's width, and its
                        // height wraps its grid.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(chooserDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;

                        chooserDialog.getWindow().setAttributes(lp);

                        RecyclerView rcFontAswone = (RecyclerView) chooserDialog.findViewById(R.id.rvListPic);

                        GridLayoutManager gr;
                        // Icons are laid out six per row.
                        gr = new GridLayoutManager(context, 6);

                        final IconFontAdapter adapter = new IconFontAdapter(context, selectedResId,chooserDialog);
                        rcFontAswone.setLayoutManager(gr);
                        rcFontAswone.setItemAnimator(new DefaultItemAnimator());
                        rcFontAswone.setAdapter(adapter);

                        chooserDialog.show();

                        chooserDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                // Only a non-zero selectedResId from the chooser replaces the
                                // shown glyph and the shared selection. The key is taken from the
                                // chooser's field name list at its selected position.
                                if (adapter.selectedResId != 0) {
                                    String text = context.getResources().getString(adapter.selectedResId);
                                    ivLogo.setText(text);
                                    selectedResId = adapter.selectedResId;
                                    selectedKey = adapter.fieldNames.get(adapter.selectedPosition);
                                }

                            }
                        });
                    }
                });

                final EditText edtCategory = (EditText)dialog.findViewById(R.id.edtCategory);

                FButton btnSave = (FButton)dialog.findViewById(R.id.btnSave);
                TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
                tvTitle.setText("ویرایش دسته");
                // The name field starts with the row's current name, read at the holder's current
                // position.
                edtCategory.setText(categories.get(holder.getAdapterPosition()).getName());
                btnSave.setText("ویرایش");
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name saves nothing and keeps the dialog open. setError(null)
                        // clears any error shown on the field.
                        if (edtCategory.getText().length() == 0)
                            edtCategory.setError(null);
                        else {

                            // Only id, name and title key are set. Parent id stays at its default
                            // of 0 in the object passed to updateCategory.
                            Category cat = new Category();

                            cat.setId(holder.categoryId);
                            cat.setName(edtCategory.getText().toString());
                            cat.setTitleKey(selectedKey);
                            repository.updateCategory(cat);
                            // As with delete, the shown row changes in place, searched or not.
                            categories.get(holder.getAdapterPosition()).setName(cat.getName());
                            categories.get(holder.getAdapterPosition()).setTitleKey(selectedKey);
                            notifyItemChanged(holder.getAdapterPosition());
                            changed = true;
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Tapping the row itself returns this category's id under "idcategory" and closes the
        // activity. The context must be a list_category, or the cast throws.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent returnIntent = new Intent();

                returnIntent.putExtra("idcategory", holder.categoryId);

                list_category activity = (list_category) context;

                activity.setResult(Activity.RESULT_OK,returnIntent);
                activity.finish();
            }
        });
    }

    public CategoryViewHolder createRow(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_category, parent, false);

        return new CategoryViewHolder(rowView);
    }

    /**
     * Uses the type passed here, which may differ from the one given to the constructor.
     */
    public void reload(int type) {
        categories = repository.loadCategoriesByType(type);
        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private int categoryId;

        /**
         * Draws the icon as text, so it is set with a string glyph rather than an image.
         */
        FontAswoneTextView iconView;
        private TextView nameView;
        private View actionView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvCategory);
            actionView = itemView.findViewById(R.id.ivAction);
            iconView = (FontAswoneTextView) itemView.findViewById(R.id.ivLogo);
        }
    }
}
