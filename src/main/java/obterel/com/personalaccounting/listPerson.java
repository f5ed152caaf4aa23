/*
 * Lists people with a running total, lets the user add people, and filters the list from a search
 * box. onCreate picks a PersonAdapter mode from the "idreq" extra, binds the adapter to a
 * one-column grid, and shows the adapter's total through updateTotal. Each later change, whether a
 * person added through Add_Person or a search query, refreshes or filters the adapter and then
 * calls updateTotal again. dataChanged records that a person was added, so leaving by back or up
 * returns RESULT_OK to the caller.
 */
package obterel.com.personalaccounting;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.PersonAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;

public class listPerson extends android.support.v7.app.AppCompatActivity {
    private DecimalFormat format;
    private TextView totalView;
    /**
     * Set only when Add_Person returns RESULT_OK.
     */
    boolean dataChanged = false;
    private RecyclerViewEmptySupport recyclerView;
    private PersonAdapter personAdapter;
    private AccountingDbHelper dataHelper;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_list_person);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        // Colouring the status bar needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.red_bar));
        }
    }

    private void updateTotal() {
        // The sign is shown by colour only, as in the rows: a negative total is green, and zero or
        // positive is red. For example, -250 shows as "250" plus the currency unit in green.
        totalView.setText(format.format(Math.abs(personAdapter.total)) + " " + AppSettings.getInstance().getBaseCurrency());
        if (personAdapter.total < 0) {
            totalView.setTextColor(getResources().getColor(R.color.green_bar));
        } else {
            totalView.setTextColor(getResources().getColor(R.color.red_bar));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the add button uses. A cancelled add leaves both the list and
        // the total unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            dataChanged = true;
            personAdapter.refresh();
            updateTotal();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the up button report the change to the caller. dataChanged is set once
        // any person has been added.
        if (dataChanged)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_person);
        setupToolbar();
        // -1 when the extra is absent.
        int idreq = getIntent().getIntExtra("idreq", -1);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ivAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(listPerson.this, Add_Person.class);
                startActivityForResult(intent, 1);
            }
        });

        totalView = (TextView) findViewById(R.id.tvTotal);

        dataHelper = new AccountingDbHelper(this);
        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list1);

        // Only idreq 1 selects mode 1. Any other value, including a missing extra, selects -1.
        if (idreq == 1) {
            personAdapter = new PersonAdapter(this, 1);
        } else {
            personAdapter = new PersonAdapter(this, -1);
        }
        // A one-column GridLayoutManager lays the rows out as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(personAdapter);
        // format must exist before updateTotal below reads it, and so must totalView and
        // personAdapter.
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
        updateTotal();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // search_src_text is the SearchView's inner text field. It is recoloured white so it shows
        // up on the toolbar.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list through refresh instead of filtering on an
                // empty string.
                if (newText.length() > 0) {
                    personAdapter.filter(newText);
                } else {
                    personAdapter.refresh();
                }
                // Run on every keystroke, so the shown total matches whatever personAdapter.total
                // holds after the filter or refresh.
                updateTotal();
                // Returning false keeps SearchView's default handling of the query.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up button mirrors onBackPressed and sets RESULT_OK only when a person was added.
            if (dataChanged)
                setResult(RESULT_OK);
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
