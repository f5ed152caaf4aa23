/*
 * Shows the person groups stored by AccountingDbHelper in a RecyclerView and lets the user pick,
 * rename or delete one. The list is loaded once in the constructor, then either replaced by search
 * or changed in place by the dialogs, so every position read from a holder indexes the list
 * currently held. Each row's action icon opens an edit dialog whose save and delete buttons write
 * to the database first and then update the shown list. A tap on the row itself returns the group
 * id to the hosting list_category activity and closes it.
 */
package obterel.com.personalaccounting.orm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;
import obterel.com.personalaccounting.groups.CategoryName;
import obterel.com.personalaccounting.list_category;

public class CategoryAdapter2 extends RecyclerView.Adapter {
    /**
     * Opened once per adapter and used for the first load, search, delete and rename.
     */
    private AccountingDbHelper db;
    /**
     * Rows shown; search swaps in a whole new list, while delete and rename change this one in
     * place without reloading from the database.
     */
    private ArrayList<CategoryName> categories;
    /**
     * Must be a list_category activity, because a row tap casts it to one; it also hosts the
     * dialogs and toasts.
     */
    private Context context;

    public CategoryAdapter2(Context context) {
        db = new AccountingDbHelper(context);
        // Loaded here so the item count is ready before the first layout pass.
        categories = db.loadGroupPersons();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a CategoryViewHolder.
        bindHolder((CategoryViewHolder) holder, position);
    }

    /**
     * Filtering happens in the database: the result of searchPersonGroups replaces the list and
     * every row is redrawn, so later deletes and renames act on the searched rows.
     */
    public void search(String key) {
        categories = db.searchPersonGroups(key);
        notifyDataSetChanged();
    }

    /**
     * The id is stored on the holder and each handler rereads getAdapterPosition. A click after a
     * removal therefore finds the row's current place instead of using the position captured here.
     */
    public void bindHolder(final CategoryViewHolder holder, final int position) {
        final CategoryName category = categories.get(position);
        holder.categoryId = category.getId();
        holder.nameView.setText(category.getName());
        // The name's own layout params are edited in place to pin it to the parent's right edge.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.nameView.setLayoutParams(params);

        holder.logoView.setVisibility(View.INVISIBLE);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap from the add_category layout. It becomes an
                // edit dialog by hiding its logo and relabelling its title and buttons.
                final Dialog dlg = new Dialog(context);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.add_category);

                FontAswoneTextView logo = (FontAswoneTextView) dlg.findViewById(R.id.ivLogo);
                logo.setVisibility(View.INVISIBLE);

                FButton btnDelete = (FButton) dlg.findViewById(R.id.btnDelete);
                btnDelete.setText("حذف");
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dlgAlert;
                        // Deleting needs a second confirmation. Only the positive button acts; the
                        // negative one has no listener, so it just closes the alert.
                        dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A result of -1 means the database refused the delete: the toast
                                // is shown and the list is left as it is. Any other value counts
                                // as deleted.
                                int res = db.deleteGroupPersonIfUnused(holder.categoryId);
                                if (res == -1) {
                                    Toast toast = Toast.makeText(context, "این گروه قابل حذف نیست", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    // The row leaves the shown list, searched or not, before the
                                    // notify so the adapter's count already leaves it out.
                                    categories.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                }
                                // The edit dialog closes whether or not the delete went through.
                                dlg.dismiss();
                            }
                        });
                        dlgAlert.setNegativeButton("خیر", null);
                        dlgAlert.setTitle("آیا مطمئن هستید");
                        dlgAlert.show();
                    }
                });
                final EditText editCategory = (EditText) dlg.findViewById(R.id.edtCategory);

                FButton btnSave = (FButton) dlg.findViewById(R.id.btnSave);

                TextView tvTitle = (TextView) dlg.findViewById(R.id.tvTitle);
                tvTitle.setText("ویرایش دسته");
                // Prefilled from the current list at holder.getAdapterPosition().
                editCategory.setText(categories.get(holder.getAdapterPosition()).getName());
                btnSave.setText("ویرایش");
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name saves nothing and keeps the dialog open; setError(null)
                        // only clears an error marker on the field.
                        if (editCategory.getText().length() == 0) {
                            editCategory.setError(null);
                        } else {
                            // Only the id and the new name are set, and this object carries the
                            // update to the database.
                            CategoryName category = new CategoryName();
                            category.setName(editCategory.getText().toString());
                            category.setId(holder.categoryId);
                            db.updateGroupPerson(category);
                            // Rename the shown row first, then refresh it at holder.getAdapterPosition().
                            categories.get(holder.getAdapterPosition()).setName(category.getName());
                            notifyItemChanged(holder.getAdapterPosition());
                            dlg.dismiss();
                        }
                    }
                });
                dlg.show();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the chosen id under the extra key idGroupPerson with RESULT_OK, then
                // finishes the activity so its caller receives the selection.
                Intent intent = new Intent();
                intent.putExtra("idGroupPerson", holder.categoryId);
                list_category ct = (list_category) context;
                ct.setResult(Activity.RESULT_OK, intent);
                ct.finish();
            }
        });
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached, because
        // RecyclerView attaches the row itself.
        return new CategoryViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_category, parent, false));
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View actionView;
        FontAswoneTextView logoView;
        /**
         * Set on every bind, so a recycled holder always carries the id of the row it now shows.
         */
        private int categoryId;

        public CategoryViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tvCategory);
            actionView = v.findViewById(R.id.ivAction);
            logoView = (FontAswoneTextView) v.findViewById(R.id.ivLogo);
        }
    }

}
