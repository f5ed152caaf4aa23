/*
 * Fills the form in onCreate from the AppSettings singleton and from the currency list that
 * AccountingDbHelper loads, and save writes the values back only after all six numeric fields
 * parse. Backup and restore share DATABASE_NAME, backupFolder and the stream copy helper. A backup
 * copies the database file out under a timestamped name. A restore deletes the database, copies a
 * chosen file over it and relaunches the app. createBackup and moveOldBackups touch no view
 * fields, so they work on an instance that was never started as an activity, and the reset button
 * deletes nothing itself.
 */
package obterel.com.personalaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;

/**
 * Settings screen: the base currency, the four home-chart limits, the balance notification and the
 * reminder time that AppSettings keeps, the passcode, and backup, restore and reset of the database. main2layout
 * also creates it with new setting() to make a backup on exit and to move old backups at start.
 * Returning RESULT_OK asks main2layout to reset the data and restart the app.
 */
public class setting extends AppCompatActivity {
    /**
     * File name of the app database; backup and restore both resolve it through getDatabasePath,
     * so they always act on the same file.
     */
    static final String DATABASE_NAME = "sazehesabPersonalAccounting.db";
    /**
     * A backup name is this prefix, the current epoch milliseconds and .db, for example
     * backup_123456.db; moveOldBackups matches files by the same prefix and suffix.
     */
    static final String BACKUP_PREFIX = "backup_";

    private Spinner currencySpinner;
    private EditText expenseMaxField, incomeMaxField, expensePersonMaxField, incomePersonMaxField, noteHourField, noteMinuteField;
    private CheckBox notificationCheck;
    /**
     * The same array the spinner adapter shows, so a spinner position indexes straight into it
     * when saving.
     */
    private String[] currencies;

    /**
     * Backups go to this folder on external storage. Earlier versions wrote them straight into the
     * external storage root.
     */
    static File backupFolder() {
        // Resolved anew on every call, so it follows whatever external storage directory the
        // platform reports at that moment.
        return new File(Environment.getExternalStorageDirectory(), "PersonalAccounting");
    }

    /**
     * Copies the database into the backup folder and returns the backup file name.
     */
    public String createBackup(Activity activity) throws Exception {
        File folder = backupFolder();
        // Creates the folder on first use; if it is missing and cannot be made, null is returned
        // and no copy is tried, which the backup button turns into its error toast.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        // Millisecond timestamps keep names distinct between backups, and they make name order
        // follow creation order while the timestamps have the same number of digits, which the
        // sorted restore list relies on.
        String name = BACKUP_PREFIX + new Date().getTime() + ".db";
        // Copies the live database file byte for byte; an IOException from copy reaches the caller
        // instead of a null result.
        copy(activity.getDatabasePath(DATABASE_NAME), new File(folder, name));
        return name;
    }

    /**
     * Moves backups left in the external storage root by earlier versions into the backup folder.
     */
    public void moveOldBackups(Activity activity) {
        // listFiles gives null when the root cannot be read, for example without storage access,
        // and the method then does nothing.
        File[] old = Environment.getExternalStorageDirectory().listFiles();
        if (old == null) {
            return;
        }
        File folder = backupFolder();
        for (File file : old) {
            // Only plain files named like a backup are moved; the folder is created on the first
            // match, and if it cannot be made the file stays where it is.
            if (file.isFile() && file.getName().startsWith(BACKUP_PREFIX) && file.getName().endsWith(".db")
                    && (folder.isDirectory() || folder.mkdirs())) {
                // The rename result is not checked, so a file that does not move still matches on
                // the next call and is tried again.
                file.renameTo(new File(folder, file.getName()));
            }
        }
    }

    /**
     * Streams the whole file through an 8 KB buffer into a target that FileOutputStream creates or
     * truncates; both streams are closed in finally even when a read or write throws.
     */
    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Ends when read returns -1 at end of file, and each pass writes only the bytes
            // actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_setting);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));

        // AppSettings is a shared singleton, so the form shows the same values the other screens
        // use.
        AppSettings settings = AppSettings.getInstance();
        currencies = new AccountingDbHelper(this).loadCurrencies();
        currencySpinner = (Spinner) findViewById(R.id.spCurrency);
        currencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, currencies));
        // A stored currency that is no longer in the loaded list gives -1, and the spinner then
        // keeps its default first item.
        int current = Arrays.asList(currencies).indexOf(settings.getBaseCurrency());
        if (current >= 0) {
            currencySpinner.setSelection(current);
        }
        expenseMaxField = (EditText) findViewById(R.id.edtExpenseMax);
        incomeMaxField = (EditText) findViewById(R.id.edtIncomeMax);
        expensePersonMaxField = (EditText) findViewById(R.id.edtExpensePersonMax);
        incomePersonMaxField = (EditText) findViewById(R.id.edtIncomePersonMax);
        noteHourField = (EditText) findViewById(R.id.edtNoteHour);
        noteMinuteField = (EditText) findViewById(R.id.edtNoteMinute);
        notificationCheck = (CheckBox) findViewById(R.id.chkNotification);
        // Values are shown as plain decimal strings so that save can parse them back with
        // Long.parseLong and Integer.parseInt.
        expenseMaxField.setText(String.valueOf(settings.getExpenseMax()));
        incomeMaxField.setText(String.valueOf(settings.getIncomeMax()));
        expensePersonMaxField.setText(String.valueOf(settings.getExpensePersonMax()));
        incomePersonMaxField.setText(String.valueOf(settings.getIncomePersonMax()));
        noteHourField.setText(String.valueOf(settings.getNoteHour()));
        noteMinuteField.setText(String.valueOf(settings.getNoteMinute()));
        notificationCheck.setChecked(settings.isShowNotification());

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btnBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On success the name is recorded in AppSettings and the method returns early;
                    // a null name and an exception both fall through to the single error toast
                    // below.
                    String name = createBackup(setting.this);
                    if (name != null) {
                        AppSettings.getInstance().setPrefCreate(name);
                        Toast.makeText(setting.this, "پشتیبان ذخیره شد: " + name, Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(setting.this, "خطا در پشتیبان گیری اطلاعات", Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.btnRestore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBackup();
            }
        });
        findViewById(R.id.btnPasscode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(setting.this, PasscodeManagePasswordActivity.class));
            }
        });
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button finishes with RESULT_OK; the negative button just
                // dismisses the dialog and leaves the result unset.
                new AlertDialog.Builder(setting.this)
                        .setMessage("همه اطلاعات پاک شود؟")
                        .setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reset itself is left to the activity that started this
                                // screen for a result.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton("خیر", null)
                        .show();
            }
        });
    }

    /**
     * Any empty or non-numeric field, or a time out of range, shows the toast and returns without
     * saving the currency or the notification flag and without closing the screen.
     */
    private void save() {
        AppSettings settings = AppSettings.getInstance();
        try {
            settings.setExpenseMax(Long.parseLong(expenseMaxField.getText().toString()));
            settings.setIncomeMax(Long.parseLong(incomeMaxField.getText().toString()));
            settings.setExpensePersonMax(Long.parseLong(expensePersonMaxField.getText().toString()));
            settings.setIncomePersonMax(Long.parseLong(incomePersonMaxField.getText().toString()));
            int hour = Integer.parseInt(noteHourField.getText().toString());
            int minute = Integer.parseInt(noteMinuteField.getText().toString());
            // Out-of-range times reuse the NumberFormatException path to get the same toast; hour
            // 24 or minute 60 is rejected, while 23:59 is accepted.
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                throw new NumberFormatException();
            }
            settings.setNoteHour(hour);
            settings.setNoteMinute(minute);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "لطفا مقادیر را به درستی وارد نمایید", Toast.LENGTH_LONG).show();
            return;
        }
        // getSelectedItemPosition is -1 when nothing is selected, as with an empty currency list,
        // and the base currency is then left unchanged.
        if (currencySpinner.getSelectedItemPosition() >= 0) {
            settings.setBaseCurrency(currencies[currencySpinner.getSelectedItemPosition()]);
        }
        settings.setShowNotification(notificationCheck.isChecked());
        // Finishing without setResult leaves the default RESULT_CANCELED, so saving never triggers
        // the caller's reset.
        finish();
    }

    /**
     * Lists the backups in the backup folder and copies the chosen one over the database. The
     * result is not RESULT_OK, so main2layout does not reset the restored data.
     */
    private void chooseBackup() {
        // null when the folder does not exist or cannot be read; that and an empty folder both
        // show the not-found toast. Every file in the folder is listed, not only names with
        // BACKUP_PREFIX.
        final File[] backups = backupFolder().listFiles();
        if (backups == null || backups.length == 0) {
            Toast.makeText(this, "فایل پشتیبان یافت نشد", Toast.LENGTH_LONG).show();
            return;
        }
        // File sorts by path, so backup names come out oldest first while their timestamps have
        // the same number of digits.
        Arrays.sort(backups);
        String[] names = new String[backups.length];
        for (int i = 0; i < backups.length; i++) {
            names[i] = backups[i].getName();
        }
        new AlertDialog.Builder(this)
                .setTitle("بازیابی اطلاعات")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The old database is removed first, then the chosen file is copied to
                            // the path getDatabasePath gives for the same name.
                            deleteDatabase(DATABASE_NAME);
                            copy(backups[which], getDatabasePath(DATABASE_NAME));
                            Toast.makeText(setting.this, "اطلاعات بازیابی شد", Toast.LENGTH_LONG).show();
                            // The open screens still read the old file, so the app starts over.
                            Intent restart = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            // NEW_TASK together with CLEAR_TASK drops every activity in the task,
                            // this one included, so each screen is recreated against the restored
                            // file.
                            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(restart);
                        } catch (IOException e) {
                            Toast.makeText(setting.this, "خطا در بازیابی اطلاعات", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen like back: nothing is saved and no result is
        // set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
