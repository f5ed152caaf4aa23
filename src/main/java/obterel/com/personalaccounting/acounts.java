/*
 * Screen listing accounts in a single-column list with a total balance line. The intent extra
 * typereq picks the AccountAdapter mode and whether the top balance bar is shown. The add button
 * opens Add_Account with request code 1. When that returns RESULT_OK, the list and total are
 * reloaded and the changed flag makes back navigation report RESULT_OK to this screen's caller.
 * The search field in the toolbar filters the adapter as the text changes.
 */
package obterel.com.personalaccounting;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.orm.AccountAdapter;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;

public class acounts extends AppCompatActivity {


    private AccountingDbHelper dbHelper;

    private RecyclerViewEmptySupport listView;
    private AccountAdapter adapter;

    /**
     * Set only after an account was added here; onBackPressed reads it to decide the result sent
     * back.
     */
    boolean changed=false;
    private TextView balanceView;
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_acounts);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by the add button below, so only a finished Add_Account
        // triggers the refresh.
        if(requestCode==1 &&resultCode== Activity.RESULT_OK){
            adapter.reload();
            changed=true;
            // Formats the same way as onCreate, with no decimal point for whole numbers. For
            // example, 1200.0 shows as 1,200 and 1234.5 as 1,234.5 in an English locale, followed
            // by a space and the base currency.
            DecimalFormat formatter = new DecimalFormat();
            formatter.setDecimalSeparatorAlwaysShown(false);
            balanceView.setText(formatter.format(dbHelper.sumAccountBalances())+" "+AppSettings.getInstance().getBaseCurrency());
        }


    }
    @Override
    public void onBackPressed() {
        if(changed) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acounts);
        initToolbar();

        DecimalFormat formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);



        dbHelper =new AccountingDbHelper(this);

         listView=(RecyclerViewEmptySupport)findViewById(R.id.list1);
        FloatingActionButton btn=(FloatingActionButton)findViewById(R.id.ivAdd);

        Intent i=getIntent();
        // A missing typereq extra reads as -1 and gives adapter type 1 with the top bar visible.
        // Types 2, 3 and 4 pass straight to the adapter and hide the top bar (Rltop).
        if(i.getIntExtra("typereq",-1)==-1){
            adapter=new AccountAdapter(this, 1);
        }else if(i.getIntExtra("typereq",-1)==2 || i.getIntExtra("typereq",-1)==3){
            adapter=new AccountAdapter(this, i.getIntExtra("typereq",-1));
            findViewById(R.id.Rltop).setVisibility(View.GONE);
        }else if(i.getIntExtra("typereq",-1)==4){
            adapter=new AccountAdapter(this, i.getIntExtra("typereq",-1));
            findViewById(R.id.Rltop).setVisibility(View.GONE);
        }
        // A span count of 1 makes the grid a single column.
        GridLayoutManager glm = new GridLayoutManager(this, 1);



        listView.setLayoutManager(glm);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setEmptyView(findViewById(R.id.tvEmptyMsg));
        listView.setAdapter(adapter);
        balanceView=(TextView)findViewById(R.id.tvBalance);
        // sumAccountBalances takes no filter, so the total does not follow the adapter type or the
        // search text.
        balanceView.setText(formatter.format(dbHelper.sumAccountBalances())+" "+AppSettings.getInstance().getBaseCurrency());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(acounts.this,Add_Account.class);
                startActivityForResult(intent,1);

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // search_src_text is the SearchView's own input field; fetching it is how its text and
        // hint are recoloured white to read on the red toolbar.
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);

        editText.setTextColor(getResources().getColor(android.R.color.white));
        editText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query reloads the full list, undoing the last search.
                if(newText.length()>0){
                    adapter.search(newText);
                }else{
                    adapter.reload();
                }
                // Returning false leaves the SearchView to run its default handling, for both
                // change and submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result=true;
        // The toolbar home arrow closes the screen as back does, so the caller also learns of an
        // added account. Other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
