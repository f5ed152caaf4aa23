/*
 * Hosts the app's main screen: a ViewPager of four fragments (report, top-up, settings, home)
 * whose tabs get custom icon labels, with home selected first, and a custom action bar with links,
 * settings, help and an SMS-permission warning. onCreate moves old backups, builds the views, then
 * starts SmsLoadTask, which counts this Persian-calendar month's SMS messages in the background
 * and passes the count to the settings fragment. Back walks the tabs toward home, then closes the
 * home panel or offers a rate or exit dialog. Exiting writes a backup first and needs storage
 * permission, which is requested with code 100 when absent.
 */
package obterel.com.personalaccounting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obterel.com.personalaccounting.SMS.SmsParser;
import obterel.com.personalaccounting.SMS.model.SmsResult;
import obterel.com.personalaccounting.Utils.DateUtils;
import obterel.com.personalaccounting.Utils.FontAswoneTextView;
import obterel.com.personalaccounting.fragments.HomeFragment;
import obterel.com.personalaccounting.fragments.ReportFragment;
import obterel.com.personalaccounting.fragments.SettingsFragment;
import obterel.com.personalaccounting.fragments.TopUpFragment;
import obterel.com.personalaccounting.orm.AppController;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

public class main2layout extends android.support.v7.app.AppCompatActivity {
    /**
     * Public and not assigned in this class; onBackPressed calls onToggled(true) on it when the
     * home fragment's menu is open.
     */
    public ToggleListener exitHelper;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Kept so SmsLoadTask can push the SMS count to it; assigned in setupViewPager.
     */
    SettingsFragment settingsFragment;
    /**
     * Custom action bar icon, visible while checkSmsPermissions reports a missing permission and
     * hidden once a code 200 request grants every permission asked for.
     */
    FontAswoneTextView warningView;
    /**
     * Read in onBackPressed for its menuOpen flag.
     */
    HomeFragment homeFragment;
    /**
     * Names of missing permissions, refilled by each checkSmsPermissions call and joined into the
     * warning dialog's message.
     */
    List<String> permissionMessages=new ArrayList<>();

    /**
     * Static so any activity can use it; here it runs on every tab selection.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages are added as report, top-up, settings, home, so positions 0 to 3 line up with the
        // custom tab views set in setupTabs and with the back order in onBackPressed. Titles are
        // empty because each tab's text comes from its custom view.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ReportFragment(), "");
        settingsFragment=new SettingsFragment();
        adapter.addFragment(new TopUpFragment(), "");
        adapter.addFragment(settingsFragment, "");
        homeFragment=new HomeFragment();
        adapter.addFragment(homeFragment, "");
        viewPager.setAdapter(adapter);

        findViewById(R.id.llphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:0123456789");
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
        findViewById(R.id.llweb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.accounting.example"));
                startActivity(intent);
            }
        });
    }

    /**
     * OK runs the given listener; Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel",null)
                .create().show();
    }

    /**
     * Keeps fragment instances and titles in parallel lists filled by addFragment. getItem returns
     * the stored instance for a position rather than building a new one, and getCount follows the
     * number of fragments added.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Applies a multiply color filter to the four tab icon drawables taken from resources. The
     * first three use the given color, while the home icon always gets red, matching home as the
     * tab selected first.
     */
    private void tintTabIcons(int color) {
        Drawable icon = (getResources().getDrawable(R.drawable.ic_insert_chart_white_24dp));
        icon.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);

        icon = (getResources().getDrawable(R.drawable.sim_card));
        icon.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);

        icon = (getResources().getDrawable(R.drawable.ic_dashboard_white_24dp));
        icon.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);

        icon = (getResources().getDrawable(R.drawable.ic_home));
        icon.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
    }

    private void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // With only four pages, this limit keeps every page alive as the user moves across tabs.
        viewPager.setOffscreenPageLimit(4);
        // Must run before setupTabs, which calls getTabAt(0) to getTabAt(3) on the tabs created
        // here from the adapter's four pages.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and installed as the action bar's custom view only at the
        // end of this method, after all its listeners are wired.
        View action = inflater.inflate(R.layout.custom_actionbar, null);
        action.findViewById(R.id.imgtelegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://telegram.me/ExampleSupport"));
                startActivity(intent);
            }
        });
        action.findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.accounting.example"));
                startActivity(intent);
            }
        });
        action.findViewById(R.id.txtsetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), setting.class);
                // Settings and help share request code 20; onActivityResult restarts the app when
                // either returns RESULT_OK.
                startActivityForResult(i,20);
            }
        });
        action.findViewById(R.id.btnhelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), About_me.class);
                startActivityForResult(i,20);
            }
        });

        warningView = (FontAswoneTextView) action.findViewById(R.id.btnWarning);
        // The warning icon's first visibility comes from a permission check at startup.
        if(!checkSmsPermissions()) {
            warningView.setVisibility(View.VISIBLE);
        } else {
            warningView.setVisibility(View.GONE);
        }

        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Run again so permissionMessages lists the permissions missing right now, not
                // those missing at startup.
                checkSmsPermissions();
                String message="شما دسترسی ";
                // With one missing permission, its name gets the single-item suffix. With two or
                // three, every name, the last one included, is followed by the separator. When
                // none is missing, no name is added.
                for (int i=0;i<permissionMessages.size();i++)
                    if (permissionMessages.size()==1) {
                        message+=permissionMessages.get(i) + " را";
                    } else{
                        message+=permissionMessages.get(i) + " ،";
                    }
                message+=" \u062a\u0627\u06cc\u06cc\u062f \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f. \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u062f\u0631 \u0628\u0639\u0636\u06cc \u0627\u0632 \u0642\u0633\u0645\u062a \u0647\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u062f\u0686\u0627\u0631 \u0645\u0634\u06a9\u0644 \u0634\u0648\u06cc\u062f. \u0644\u0637\u0641\u0627 \u062f\u0631\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f";

                AlertDialog.Builder builder = new AlertDialog.Builder(main2layout.this);
                builder.setMessage(message);
                builder.setTitle(R.string.app_name);
                builder.setIcon(R.drawable.confirm);
                builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting requests all three permissions; onRequestPermissionsResult
                        // handles the answer under code 200.
                        requestSmsPermissions();
                    }
                });
                // Not cancelable with back, so the dialog closes only through one of its two
                // buttons.
                builder.setCancelable(false);
                builder.setNegativeButton("نه", null);
                builder.show();
            }
        });

        getSupportActionBar().setCustomView(action);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mdtp_white)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red_bar));
        }
    }

    private void setupTabs() {
        // Each tab gets a TextView from customtab with its text and an icon as the top compound
        // drawable, which is why the listener below tints index 1 of getCompoundDrawables.
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView reportTabLabel = (TextView) inflater.inflate(R.layout.customtab, null);
        reportTabLabel.setText("گزارش");
        reportTabLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_insert_chart_white_24dp, 0, 0);

        TextView topUpTabLabel = (TextView) inflater.inflate(R.layout.customtab, null);
        topUpTabLabel.setText("شارژ");
        topUpTabLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sim_card, 0, 0);

        TextView operationsTabLabel = (TextView) inflater.inflate(R.layout.customtab, null);
        operationsTabLabel.setText("عملیات");
        operationsTabLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dashboard_white_24dp, 0, 0);

        TextView homeTabLabel = (TextView) inflater.inflate(R.layout.customtab, null);
        // Home is colored red by hand because it is selected before the listener is added, so
        // onTabSelected never runs for that first selection.
        homeTabLabel.setTextColor(getResources().getColor(R.color.red));
        homeTabLabel.setText("خانه");
        homeTabLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home, 0, 0);

        tintTabIcons(R.color.graydark);

        tabLayout.getTabAt(3).setCustomView(homeTabLabel);

        tabLayout.getTabAt(2).setCustomView(operationsTabLabel);

        tabLayout.getTabAt(1).setCustomView(topUpTabLabel);

        tabLayout.getTabAt(0).setCustomView(reportTabLabel);

        tabLayout.getTabAt(3).select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Casts the custom view set above, so every tab from position 0 to 3 must keep a
                // TextView as its custom view.
                TextView textView=(TextView)tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.red));
                textView.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);

                // Hiding the keyboard on every switch keeps a keyboard opened on one page from
                // staying over the next.
                hideKeyboard(main2layout.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView=(TextView)tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.graydark));
                textView.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.graydark), PorterDuff.Mode.MULTIPLY);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings or help confirmed: restart the app from its launch activity
        if (requestCode==20 && resultCode==RESULT_OK){
            // The activity finishes first. The base currency is then set to "0" and AppController
            // data is reset and rebuilt, before the launch intent starts a fresh instance with
            // FLAG_ACTIVITY_CLEAR_TOP.
            finish();
            Intent restartIntent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (resultCode==RESULT_OK){
                AppSettings.getInstance().setBaseCurrency("0");
                AppController.getInstance().resetData();
                AppController.getInstance().initData();

            }
            startActivity(restartIntent);
        }
        // Back from rating the app in the store: the exit goes on with the backup.
        if (requestCode==10000) {
            // The result code is not checked, so leaving the store by any route still backs up and
            // exits.
            backupAndExit();
        }
        // Code 10 reruns the SMS count; a new SmsLoadTask is built because an AsyncTask can be
        // executed only once.
        if (requestCode==10) {
            new SmsLoadTask().execute();
        }
    }

    /**
     * Non-static inner task that holds the activity, hence the StaticFieldLeak suppression.
     * doInBackground fills smsResult off the main thread, and onPostExecute reads it back on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class SmsLoadTask extends AsyncTask<Void,Void,Void> {

        SmsResult smsResult=null;

        @Override
        protected Void doInBackground(Void... voids) {
            SmsParser smsParser = new SmsParser(main2layout.this);
            Date current=new Date();
            PersianDate start=new PersianDate(current.getTime());
            PersianDate end=new PersianDate(current.getTime());
            // first day of the current month
            start = DateUtils.getInstance().toStartOfMonth(start);
            // Both bounds start from the current time and are moved by DateUtils to the Persian
            // month's start and end. They reach findMessages as millisecond strings.
            end = DateUtils.getInstance().toEndOfMonth(end);
            try {
                // Any exception leaves smsResult null, which showSmsCount turns into a count of 0.
                smsResult= smsParser.findMessages(false, String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis()), -1, -1, "");
            }catch (Exception e){
                smsResult=null;
            }
            return null;
        }

        protected void showSmsCount(Void voids){
            if (smsResult!=null) {
                // A result whose message list is null also counts as 0.
                settingsFragment.setNewSmsCount(smsResult.getMessages() != null ? smsResult.getMessages().size() : 0);
            }else {
                settingsFragment.setNewSmsCount(0);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showSmsCount(aVoid);
        }
    }

    /**
     * As a side effect it rebuilds permissionMessages in the order read, receive, storage.
     */
    private boolean checkSmsPermissions() {
        // ContextCompat keeps the check working on every API level; below Marshmallow, permissions
        // declared in the manifest report PERMISSION_GRANTED.
        int readSmsResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int receiveSmsResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int storageResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionMessages.clear();
        if (readSmsResult!=PackageManager.PERMISSION_GRANTED)
            permissionMessages.add("خواندن پیامک");
        if (receiveSmsResult!=PackageManager.PERMISSION_GRANTED)
            permissionMessages.add("دریافت پیامک");
        if (storageResult!=PackageManager.PERMISSION_GRANTED)
            permissionMessages.add("نوشتن روی حافظه");
        // True only when all three permissions are granted.
        return readSmsResult == PackageManager.PERMISSION_GRANTED && receiveSmsResult == PackageManager.PERMISSION_GRANTED && storageResult==PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checked before every backup in backupAndExit.
     */
    private boolean hasStoragePermission() {
        int storageResult = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storageResult==PackageManager.PERMISSION_GRANTED;
    }

    private void requestSmsPermissions() {
        // The order storage, read, receive fixes which grantResults index case 200 of
        // onRequestPermissionsResult reads for each permission.
        String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS};
        android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, 200);
    }

    private void requestStoragePermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(main2layout.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // An empty grantResults, as when the request is interrupted, counts as neither
                // granted nor refused, so nothing happens.
                boolean storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (grantResults.length > 0 && !storageAccepted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The dialog explains and asks again with the same code only when the
                        // system says a rationale should be shown; after a permanent refusal
                        // nothing more appears.
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showMessageDialog("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
            case 200 :{
                if (grantResults.length > 0) {
                    // Three results match the three-permission request, and all three must be
                    // granted to hide the warning. The two- and one-result branches check their
                    // entries by position in the same way.
                    if (grantResults.length==3) {
                        boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean smsAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        boolean smsReceive = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                        if (storageAccepted && smsAccepted && smsReceive)
                            warningView.setVisibility(View.GONE);
                    } else if (grantResults.length==2) {
                        boolean smsAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean smsReceive = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        if (smsAccepted && smsReceive)
                            warningView.setVisibility(View.GONE);
                    } else {
                        boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (result)
                            warningView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Yes backs up and exits; No has a null listener and only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("خروج از برنامه")
                .setMessage("آیا می خواهید خارج شوید؟");
        builder.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backupAndExit();
            }
        });

        builder.setNegativeButton("خیر", null);
        builder.show();
    }

    /**
     * Shown instead of the exit dialog when isShowNazar is true. Both buttons end in
     * backupAndExit; the positive one first opens the app's page in the store app set by
     * setPackage.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("خروج از برنامه")
                .setMessage("با دادن نظرات خود، ما را در جهت آماده سازی آپدیت جدید دلگرم کنید...");
        builder.setPositiveButton("نظر می دهم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Intent i = new Intent(Intent.ACTION_EDIT);
                    i.setData(Uri.parse("bazaar://details?id=obterel.com.personalaccounting"));
                    i.setPackage("com.farsitel.bazaar");
                    startActivityForResult(i,10000);
                } catch (Exception ex) {
                    backupAndExit();
                }
            }
        });

        builder.setNegativeButton("خارج می شوم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backupAndExit();
            }
        });
        builder.show();
    }

    /**
     * Exits only after a backup file is written: its name is saved with setPrefCreate and the
     * activity finishes. A null name or any exception shows an error toast and keeps the activity
     * open. Without storage permission, it requests that permission with code 100 and does not
     * exit, so the user has to exit again after granting it.
     */
    private void backupAndExit() {
        setting setting=new setting();
        if(hasStoragePermission()){
            try {
                String backupFilename=setting.createBackup(main2layout.this);
                if (backupFilename!=null) {
                    AppSettings.getInstance().setPrefCreate(backupFilename);
                    finish();
                }else{
                    Toast.makeText(main2layout.this,"خطا در پشتیبان گیری اطلاعات",Toast.LENGTH_LONG).show();
                }
            } catch (Exception io) {
                Toast.makeText(main2layout.this,"خطا در پشتیبان گیری اطلاعات",Toast.LENGTH_LONG).show();
            }
        }else {
            requestStoragePermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the tabs toward home; on home it closes the open panel or asks before exiting
        if (tabLayout.getSelectedTabPosition()==0) {
            tabLayout.getTabAt(1).select();
        } else if (tabLayout.getSelectedTabPosition()==1) {
            tabLayout.getTabAt(2).select();
        }else if (tabLayout.getSelectedTabPosition()==2) {
            tabLayout.getTabAt(3).select();
        }else if (tabLayout.getSelectedTabPosition()==3) {
            if (AppSettings.getInstance().isShowNazar()){
                // Both branches close the home panel through exitHelper when menuOpen is set;
                // isShowNazar only chooses between the rate dialog and the plain exit dialog.
                if (homeFragment.menuOpen){
                    exitHelper.onToggled(true);
                } else {
                    showRateDialog();
                }
            } else{
                if (homeFragment.menuOpen){
                    exitHelper.onToggled(true);
                } else {
                    showExitDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2layout);
        // Old backups are moved before anything else. initViews must run before SmsLoadTask
        // starts, because the task's result goes to settingsFragment, which setupViewPager
        // creates.
        loadSettings();
        initViews();
        new SmsLoadTask().execute();
    }

    private void loadSettings() {
        setting setting = new setting();
        setting.moveOldBackups(main2layout.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value=true;

        int id = item.getItemId();

        // action_settings is consumed with no action and still reports true.
        if (id == R.id.action_settings) {
        }
        else if (id == android.R.id.home) {
            finish();
        }
        else {
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
