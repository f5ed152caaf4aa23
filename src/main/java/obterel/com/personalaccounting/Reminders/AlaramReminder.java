/*
 * Turns the alarm broadcasts scheduled by Add_reminder into notifications. It reads the reminder
 * id from the idReminder extra and loads that row through AccountingDbHelper. It then posts a
 * notification titled with the reminder's title, and tapping it opens the Reminder screen.
 */
package obterel.com.personalaccounting.Reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.Reminder;
import obterel.com.personalaccounting.orm.AccountingDbHelper;

public class AlaramReminder extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AccountingDbHelper dbHelper = new AccountingDbHelper(context);


        int idReminder = intent.getIntExtra("idReminder", -1);
        // -1 means the extra was absent, or the reminder no longer exists: no notification is
        // posted.
        if (idReminder != -1) {
            ReminderItem reminderItem = dbHelper.loadReminder(idReminder);
            if (reminderItem == null) return;
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // setAutoCancel removes the notification once it is tapped.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_reminder)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo))
                            .setContentTitle("یادآوری!!")
                            .setContentText(reminderItem.getTitle());
            // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
            // PendingIntent to the Reminder screen, updated in place.
            Intent resultIntent = new Intent(context, Reminder.class);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            // The fixed id makes each new reminder notification replace the previous one instead
            // of stacking.
            mNotifyMgr.notify(1339, notification);
        }

    }
}
