/*
 * Binds a list of PopularItem texts to rows inflated from list_of_popular_item_in_add_expence,
 * each showing its text in a label. The row whose position equals selectedPosition is drawn red
 * and bold, and every other row grey with normal weight. The style is decided only at bind time,
 * so a caller that changes selectedPosition must notify the adapter before the rows redraw.
 */
package obterel.com.personalaccounting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import obterel.com.personalaccounting.Utils.FontAswoneTextView;

public class PopularItemAdapter extends RecyclerView.Adapter<PopularItemAdapter.PopularViewHolder> {

    /**
     * -1 matches no adapter position, so no row is highlighted until a caller sets an index.
     */
    public int selectedPosition=-1;
    public List<PopularItem> items;
    Context context;
    public PopularItemAdapter(Context context, List<PopularItem> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PopularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PopularViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(PopularViewHolder holder, int position) {
        PopularItem item = items.get(position);
        holder.label.setText(item.getText());
        // The grey colour and plain weight are reset on every bind because holders are recycled.
        // Without it, a reused row would keep the red and bold of an earlier selection.
        holder.label.setTextColor(Color.parseColor("#aaaaaa"));
        holder.label.setTypeface(Typeface.create(holder.label.getTypeface(), Typeface.NORMAL));
        // Example: with selectedPosition 2, only the third row (position 2) turns red and bold.
        if(selectedPosition==position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.red));
            holder.label.setTypeface(holder.label.getTypeface(), Typeface.BOLD);
        }
    }

    public PopularViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the row's layout parameters are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_popular_item_in_add_expence, parent, false);
        return new PopularViewHolder(view);
    }





    public class PopularViewHolder extends RecyclerView.ViewHolder{

        public TextView label;
        FontAswoneTextView logo;
        public PopularViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.txtPopular);
            logo=(FontAswoneTextView)itemView.findViewById(R.id.ivLogo);
        }

    }

}
