/*
 * Lists people from the database in a RecyclerView and keeps the sum of their balances in the
 * public total field. The mode given to the constructor is passed to every load and search, and it
 * also decides row behavior: -1 wires an edit button, 1 makes a tap return the person to the
 * calling screen, and other values hide the edit button. Load, filter and refresh each replace the
 * list and recompute total from scratch.
 */
package obterel.com.personalaccounting.orm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obterel.com.personalaccounting.Add_Person;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.ReportPerson;
import obterel.com.personalaccounting.listPerson;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {

    private Context context;
    private AccountingDbHelper db;
    private ArrayList<PersonLedger> persons;
    /**
     * Fixed after construction, so every holder of this adapter is bound through the same branch.
     */
    private int mode = -1;
    public long total = 0;
    private DecimalFormat format;
    /**
     * Labels from the PersonType array; indexes 0 and 1 are read, so it needs at least two
     * entries.
     */
    private String[] personTypes;

    public PersonAdapter(Context context, int mode) {
        this.context = context;
        db = new AccountingDbHelper(this.context);
        this.mode = mode;
        total = 0;
        persons = db.loadPersons(this.mode);
        personTypes = context.getResources().getStringArray(R.array.PersonType);
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
        // Sums the raw signed balances, e.g. balances of -300 and 500 give a total of 200.
        for (int i = 0; i < persons.size(); i++) {
            total = total + persons.get(i).getPerson().getBalance();
        }
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public PersonAdapter.PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PersonAdapter.PersonViewHolder holder, int position) {
        bindPerson(holder, position);
    }

    /**
     * Replaces the list with the search result for the same mode; total then reflects only the
     * matching people.
     */
    public void filter(String search) {
        total = 0;
        persons = db.searchPersons(mode, search);
        notifyDataSetChanged();
        for (int i = 0; i < persons.size(); i++) {
            total = total + persons.get(i).getPerson().getBalance();
        }
    }

    public void bindPerson(final PersonViewHolder holder, int position) {
        holder.personId = persons.get(position).getPerson().getId();
        holder.nameText.setText(persons.get(position).getPerson().getName());
        holder.nameText.setTextColor(context.getResources().getColor(R.color.PersonHeaderDark));
        // Each target screen gets the person id under its own key spelling: idperson for the
        // report, idPerson for editing and IdPerson in the returned result.
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReportPerson.class);
                intent.putExtra("idperson", holder.personId);
                context.startActivity(intent);
            }
        });
        if (mode == -1) {
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a listPerson activity, since both the edit and pick
                    // branches cast to it; request code 1 marks the edit result.
                    listPerson act = (listPerson) context;
                    Intent intent = new Intent(act, Add_Person.class);
                    intent.putExtra("idPerson", holder.personId);
                    act.startActivityForResult(intent, 1);
                }
            });
        } else if (mode == 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pick mode hands the id back as RESULT_OK and closes the list, so the caller
                    // gets it in onActivityResult.
                    Intent indata = new Intent();
                    indata.putExtra("IdPerson", holder.personId);
                    listPerson act = (listPerson) context;
                    act.setResult(Activity.RESULT_OK, indata);
                    act.finish();
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
        }
        // Example: a balance of -1200 shows green, personTypes[0] and 1,200 with the currency; a
        // balance of 1200 shows the same amount in red with personTypes[1].
        if (persons.get(position).getPerson().getBalance() < 0) {
            holder.amountText.setTextColor(context.getResources().getColor(R.color.green_bar));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.green_bar));
            holder.statusText.setText(personTypes[0]);
        } else if (persons.get(position).getPerson().getBalance() > 0) {
            holder.amountText.setTextColor(context.getResources().getColor(R.color.red_bar));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red_bar));
            holder.statusText.setText(personTypes[1]);
        } else {
            holder.statusText.setText("بی حساب");
        }
        holder.amountText.setText(format.format(Math.abs(persons.get(position).getPerson().getBalance())) + " " +
                AppSettings.getInstance().getBaseCurrency());
        // Odd positions are white and even ones gray, set on every bind.
        if (position % 2 != 0)
            holder.itemView.setBackgroundResource(R.drawable.xwhite_item);
        else
            holder.itemView.setBackgroundResource(R.drawable.xgray_item);
    }

    public PersonAdapter.PersonViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_person, parent, false);
        return new PersonViewHolder(itemView);
    }

    /**
     * nameText is found by the tvCategory id in the person row layout.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView statusText;
        private TextView amountText;
        private View reportButton;
        private View editButton;
        private int personId;

        public PersonViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvCategory);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            amountText = (TextView) itemView.findViewById(R.id.tvAmount);
            editButton = itemView.findViewById(R.id.imgpersonedit);
            reportButton = itemView.findViewById(R.id.imgpersonwise);
        }
    }

    /**
     * Reloads for the same mode without any search text, discarding a prior filter.
     */
    public void refresh() {
        total = 0;
        persons = db.loadPersons(this.mode);
        notifyDataSetChanged();
        for (int i = 0; i < persons.size(); i++) {
            total = total + persons.get(i).getPerson().getBalance();
        }
    }
}
