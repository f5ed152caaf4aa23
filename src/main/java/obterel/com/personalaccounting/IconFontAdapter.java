/*
 * Shows in a RecyclerView every string resource whose field name contains "fa_", found by
 * reflecting over R.string and resolving each name to a resource id at runtime. Each row shows
 * that string in a FontAswoneTextView. The row whose id equals the id given to the constructor is
 * highlighted with a circle background and white text. Tapping a row stores its id, position and
 * text in the public selected fields and then dismisses the given dialog, so the caller reads the
 * choice once the dialog closes.
 */
package obterel.com.personalaccounting;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import obterel.com.personalaccounting.Utils.FontAswoneTextView;

public class IconFontAdapter extends RecyclerView.Adapter {
    /**
     * Filled in step with fieldNames, so index i in one list matches index i in the other and the
     * adapter position.
     */
    ArrayList<Integer> resIds = null;
    Context context;
    int currentId;
    Dialog dialog;
    public String selectedText;
    public int selectedResId = 0;
    /**
     * Stays -1, with selectedResId 0 and selectedText null, until a row is tapped.
     */
    public int selectedPosition = -1;
    public ArrayList<String> fieldNames = null;

    public IconFontAdapter(Context ctx, int iconId, Dialog alert) {
        super();
        resIds = new ArrayList<>();
        fieldNames = new ArrayList<>();
        context = ctx;
        Field[] fields = R.string.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Uses contains rather than startsWith, so "fa_" anywhere in the field name counts as
            // a match.
            if (fields[i].getName().contains("fa_")) {
                fieldNames.add(fields[i].getName());
                // getIdentifier looks the name up by string at runtime and returns 0 if no
                // matching resource exists.
                int resId = ctx.getResources().getIdentifier(fields[i].getName(), "string", ctx.getPackageName());
                resIds.add(resId);
            }
        }
        currentId = iconId;
        dialog = alert;
    }

    @Override
    public int getItemCount() {
        return resIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.createIconViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        this.bindItem((IconFontAdapter.IconViewHolder) v, i);
    }

    public void bindItem(IconFontAdapter.IconViewHolder viewHolder, final int position) {
        viewHolder.label.setText(context.getResources().getString(resIds.get(position)));
        // Views are recycled, so each bind sets both background and text color; a reused row could
        // otherwise keep an old highlight.
        if (resIds.get(position) == currentId) {
            viewHolder.label.setBackgroundResource(R.drawable.circle_textview);
            viewHolder.label.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            viewHolder.label.setBackgroundResource(0);
            viewHolder.label.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the final position captured at bind time, not the holder's current adapter
                // position.
                selectedResId = resIds.get(position);
                selectedPosition = position;
                selectedText = context.getResources().getString(resIds.get(position));
                dialog.dismiss();
            }
        });

    }

    public IconFontAdapter.IconViewHolder createIconViewHolder(ViewGroup viewGroup, int i) {
        return new IconFontAdapter.IconViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_icon_font_item, viewGroup, false));

    }

    public class IconViewHolder
            extends RecyclerView.ViewHolder {
        FontAswoneTextView label;

        public IconViewHolder(View itemView) {
            super(itemView);
            label = (FontAswoneTextView) itemView.findViewById(R.id.item);

        }
    }
}
