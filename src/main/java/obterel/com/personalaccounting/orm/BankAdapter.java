/*
 * Shows bank types from AccountingDbHelper as rows of icon and name in a RecyclerView, and hands
 * the id of a tapped bank back to the calling screen. The constructor loads the full list. filter
 * swaps in search results and reload brings back the full list; both tell the view to redraw every
 * row. bindRow fills a BankViewHolder and attaches the tap handler, which ends the hosting
 * activity with a result. The context given to the constructor is used for resources and is also
 * cast to list_category on a tap, so it must be that activity.
 */
package obterel.com.personalaccounting.orm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.list_category;

public class BankAdapter extends RecyclerView.Adapter {

    private AccountingDbHelper repository;
    private Context context;

    /**
     * These are the current rows. filter and reload replace the list as a whole, and it is never
     * edited in place.
     */
    private ArrayList<BankItem> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createRow(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((BankViewHolder) holder, position);
    }

    public BankAdapter(Context context) {
        this.context = context;
        this.repository = new AccountingDbHelper(context);
        items = this.repository.loadBankTypes();
    }

    public void filter(String name) {
        items = repository.searchBankTypes(name);
        notifyDataSetChanged();
    }

    public void bindRow(final BankViewHolder holder, final int position) {
        // The id is kept on the holder, so the click handler reads whichever row the holder was
        // last bound to.
        holder.bankId = items.get(position).getId();
        holder.nameView.setText(items.get(position).getName());

        Resources res = context.getResources();

        holder.iconView.setVisibility(View.VISIBLE);
        // The item's icon string names a drawable, which is looked up by name in this app's
        // package each time the row is bound.
        holder.iconView.setImageResource(res.getIdentifier(items.get(position).getIcon(),"drawable", context.getPackageName()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("idBank", holder.bankId);

                // This cast throws ClassCastException if the adapter was built with any other kind
                // of context.
                list_category activity = (list_category) context;

                activity.setResult(Activity.RESULT_OK,returnIntent);
                activity.finish();
            }
        });
    }

    public BankViewHolder createRow(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_row_item, parent, false);

        return new BankViewHolder(rowView);
    }

    public void reload() {
        items = repository.loadBankTypes();
        notifyDataSetChanged();
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {

        private int bankId;

        private ImageView iconView;
        private TextView nameView;

        public BankViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvCategory);
            iconView = (ImageView) itemView.findViewById(R.id.ivImage);
        }
    }
}
