/*
 * Reads a boolean status extra on the IntentService worker thread. If it is true, the user is
 * marked logged in through the shared AppSettings and main2layout is opened; otherwise a toast is
 * shown.
 */
package obterel.com.personalaccounting;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import obterel.com.personalaccounting.orm.AppSettings;

public class smsService extends IntentService {

    public smsService() {
        super("smsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            // A missing extra counts as false.
            final boolean status = intent.getBooleanExtra("status", false);

            if (status) {
                Intent intentx = new Intent(this, main2layout.class);
                AppSettings.getInstance().setLoggedIn(true);
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentx);
            } else {
                Toast.makeText(getApplicationContext(), "یبیب", Toast.LENGTH_LONG).show();
            }
        }
    }
}
