/*
 * Shows the loans from LoanAdapter in a one-column RecyclerViewEmptySupport, with a label giving
 * their total followed by the base currency from AppSettings. onCreate builds the toolbar, the add
 * button, the number formatter and the adapter, then sets the total label. onActivityResult
 * reloads the adapter and rebuilds the label when request code 1 or 2 returns. Up navigation
 * finishes the activity.
 */
package obterel.com.personalaccounting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.LoanAdapter;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;

public class loanList extends android.support.v7.app.AppCompatActivity {
    private TextView totalView;
    private RecyclerViewEmptySupport recyclerView;
    private LoanAdapter loanAdapter;
    /**
     * Shared by onCreate and onActivityResult so the total is formatted the same way each time; it
     * uses the default locale pattern, so 1500000.0 shows as 1,500,000 in an English locale.
     */
    private DecimalFormat formatter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the request from the add button, and code 2 is handled the same way. The
        // result code is not checked, so the list and total refresh even when the add screen was
        // cancelled.
        if (requestCode==1 || requestCode==2) {
            loanAdapter.reload();
            // The label is built here, in onCreate and after a delete in LoanAdapter, so it has to
            // be rebuilt after every reload to match the adapter's new total.
            totalView.setText(formatter.format(loanAdapter.total)+" "+ AppSettings.getInstance().getBaseCurrency());
        }
    }

    private void setupToolbar () {
        Toolbar toolbarcustom = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarcustom);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_loan_list);
        // The action bar and, from Lollipop on, the status bar both take the red color resource;
        // setStatusBarColor does not exist below API 21, hence the version check.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_list);

        setupToolbar();
        totalView=(TextView)findViewById(R.id.tvTotal);
        FloatingActionButton ivAdd=findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(loanList.this,Add_loan.class);
                // Started for a result with code 1 so that onActivityResult refreshes the list and
                // total when the add screen closes.
                startActivityForResult(intent,1);
            }
        });

        formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);

        loanAdapter = new LoanAdapter(loanList.this);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(loanList.this,1);
        recyclerView=(RecyclerViewEmptySupport)findViewById(R.id.list1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(loanAdapter);

        // Read right after the adapter is built and attached, so the label shows the adapter's
        // total as it stands after construction, before any reload.
        totalView.setText(formatter.format(loanAdapter.total)+" "+AppSettings.getInstance().getBaseCurrency());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loan_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) closes the activity and reports the item as handled; every other
        // item goes to the superclass.
        boolean result=true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else {
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }
}
