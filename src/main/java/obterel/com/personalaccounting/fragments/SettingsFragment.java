/*
 * Builds the settings menu, where each tile opens a screen for persons, categories, loans, checks,
 * SMS, transfers or reminders. It also keeps a badge showing how many SMS messages were found for
 * the current month. onActivityResult restarts the app for request code 20, resetting stored data
 * first on RESULT_OK, and starts a recount for request code 10. SmsCountTask queries the messages
 * off the UI thread and then updates the badge through setNewSmsCount, which needs the view to
 * exist.
 */
package obterel.com.personalaccounting.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import obterel.com.personalaccounting.Checks.checkinlist;
import obterel.com.personalaccounting.Checks.checkoutlist;
import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Reminder;
import obterel.com.personalaccounting.SMS.SmsActivity;
import obterel.com.personalaccounting.SMS.SmsParser;
import obterel.com.personalaccounting.SMS.model.SmsResult;
import obterel.com.personalaccounting.Tranfers;
import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.listPerson;
import obterel.com.personalaccounting.list_category;
import obterel.com.personalaccounting.loanList;
import obterel.com.personalaccounting.orm.AppController;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

public class SettingsFragment extends Fragment {

    /**
     * Stays null until onViewCreated, and setNewSmsCount dereferences it.
     */
    TextView newSmsText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settingmenu, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relaunch the app; on RESULT_OK the stored settings are reset first
        if (requestCode == 20 && (resultCode == Activity.RESULT_FIRST_USER || resultCode==Activity.RESULT_OK)) {
            // Any other result, e.g. RESULT_CANCELED, leaves the app running as is.
            getActivity().finish();
            // finish() above only schedules the close, so getActivity() still works here.
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the
            // launch activity instead of stacking a new copy on top.
            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(resultCode==Activity.RESULT_OK) {
                // On RESULT_OK only, the base currency is set to "0" and then resetData and
                // initData run in that order before the new launch, so the restarted app reads the
                // reset state. RESULT_FIRST_USER skips this and only restarts.
                AppSettings.getInstance().setBaseCurrency("0");
                AppController.getInstance().resetData();
                AppController.getInstance().initData();
            }
            getActivity().startActivity(i);
        }


        // Code 10 comes from the SMS screen opened by ivSMS, and any result code, including a
        // cancel, triggers a recount. The category screens use codes 0 and 1, which match neither
        // branch.
        if(requestCode==10){
            // A new task is created each time, because an AsyncTask instance can be executed only
            // once.
            new SmsCountTask().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ivPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), listPerson.class));
            }
        });
        view.findViewById(R.id.ivGroupPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),list_category.class);
                // Each category tile starts the same list_category activity and differs only in
                // the typecategory extra: 4 here, 0 and 1 below.
                intent.putExtra("typecategory",4);
                startActivityForResult(intent, 0);
            }
        });

        view.findViewById(R.id.ivLoan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), loanList.class));
            }
        });
        view.findViewById(R.id.ivGroupExpense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),list_category.class);
                intent.putExtra("typecategory",0);
                startActivityForResult(intent, 0);
            }
        });
        view.findViewById(R.id.ivGroupIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),list_category.class);
                intent.putExtra("typecategory",1);
                startActivityForResult(intent, 1);
            }
        });

        view.findViewById(R.id.ivCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(getActivity(), checkoutlist.class));
            }
        });

        view.findViewById(R.id.ivCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), checkinlist.class));
            }
        });

         view.findViewById(R.id.ivSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SmsActivity.class),10);
            }
        });

        view.findViewById(R.id.ivTransfors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Tranfers.class));
            }
        });

        view.findViewById(R.id.ivreminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Reminder.class));
            }
        });
        newSmsText= (TextView) view.findViewById(R.id.newSms);
    }

    public void setNewSmsCount(int count){
        // A zero or negative count hides the badge and resets its text to 0, so only a later
        // positive count shows it again.
        if(count>0) {
            newSmsText.setVisibility(View.VISIBLE);
            newSmsText.setText(String.valueOf(count));
        }
        else{
            newSmsText.setVisibility(View.GONE);
            newSmsText.setText("0");
        }

    }

    public  class SmsCountTask extends AsyncTask<Void,Void,Void> {
        /**
         * loadSms writes this on the worker thread and showSmsCount reads it on the UI thread.
         * AsyncTask runs doInBackground before onPostExecute, so the read sees the write.
         */
        SmsResult smsResult;
       protected Void loadSms(Void... params){

            SmsParser parser=new SmsParser(getActivity());

            Date date=new Date();
            PersianDate fromDateObj = new PersianDate(date.getTime());
            PersianDate toDateObj = new PersianDate(date.getTime());

           // Range starts on the first day of the current month
           fromDateObj = DateUtils.getInstance().toStartOfMonth(fromDateObj);
           // The end bound is built from its own copy of the current time, which keeps the two
           // bounds independent of each other.
           toDateObj = DateUtils.getInstance().toEndOfMonth(toDateObj);

             // Both bounds are passed as strings of epoch milliseconds taken from getTimeInMillis,
             // and the other arguments are fixed values.
             smsResult = parser.findMessages(false, String.valueOf(fromDateObj.getTimeInMillis()),
                    String.valueOf(toDateObj.getTimeInMillis()), -1, -1, "");
           return null;
        }
        protected void  showSmsCount(Void v){
            // A null result or a null message list leaves the badge as it was instead of showing
            // zero.
            if(smsResult!=null && smsResult.getMessages()!=null)
                setNewSmsCount(smsResult.getMessages().size());
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            // The return value is always null, because the data travels through smsResult instead.
            return loadSms(objects);
        }

        @Override
        protected void onPostExecute(Void v) {
            // onPostExecute runs on the UI thread, so setNewSmsCount can change newSmsText from
            // here.
            showSmsCount(v);
        }
    }
}
