package obterel.com.personalaccounting;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;

import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.AppSettings;
import obterel.com.personalaccounting.orm.Installment;
import obterel.com.personalaccounting.persindatepicker.calendar.PersianDate;

/**
 * Runs when an installment alarm fires. It shows a notification only on the due day, from the
 * configured minute, and only for an installment whose status is still 0.
 */
public class Alarm extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        AccountingDbHelper db = new AccountingDbHelper(context);

        // The alarm intent must carry "IdInstallment". The default -1 means no installment was
        // given, and then nothing happens.
        int idInstallment = intent.getIntExtra("IdInstallment", -1);

        if (idInstallment != -1) {

            Installment installment = db.loadInstallment(idInstallment);
            // The row may have been deleted, or its reminder removed, since the alarm was set;
            // then there is nothing to do.
            if (installment == null || installment.getDescription().length() == 0) return;

            // The description is read as a fixed-position date: year at characters 0-3, month at
            // 5-6, day at 8-9. For example, "1398/04/15" gives 1398, month index 3 and 15. A
            // shorter or non-numeric description throws here.
            int instYear = Integer.valueOf(installment.getDescription().substring(0, 4));
            int instMonth = Integer.valueOf(installment.getDescription().substring(5, 7)) - 1;
            int instDay = Integer.valueOf(installment.getDescription().substring(8, 10));

            int hour = AppSettings.getInstance().getNoteHour();
            int minutes = AppSettings.getInstance().getNoteMinute();

            PersianDate installmentDate = new PersianDate();
            installmentDate.setPersianDate(instYear, instMonth, instDay);

            Date now = new Date();
            PersianDate today = new PersianDate(now.getTime());

            // On any other day the receiver does nothing and does not reschedule.
            if (installmentDate.getPersianDay() == today.getPersianDay()
                    && installmentDate.getPersianMonth() == today.getPersianMonth()
                    && installmentDate.getPersianYear() == today.getPersianYear()) {

                // The current time must have reached hour and minute (a late alarm still counts).
                // Otherwise the alarm is set again for the configured time on the due day.
                if (now.getHours() * 60 + now.getMinutes() >= hour * 60 + minutes) {

                    if (installment.getStatus() == 0) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_logo)
                                .setContentTitle("قسط دارید!")
                                .setContentText(db.loadLoan(installment.getLoanId()).getTitle());
                        Intent notificationIntent = new Intent(context, InstallmentList.class);
                        notificationIntent.putExtra("IdLoan", installment.getLoanId());
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
                        // each new notification replaces the "IdLoan" extra of the previous one.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(contentIntent);

                        // The fixed id means a newer installment notification replaces an older
                        // one still on screen.
                        notificationManager.notify(1338, builder.build());
                    }
                }
                else {
                    // not yet time: reschedule for the configured time on the due day
                    installmentDate.set(Calendar.HOUR_OF_DAY, hour);
                    installmentDate.set(Calendar.MINUTE, minutes);
                    Add_Installment installmentScreen = new Add_Installment();
                    installmentScreen.scheduleAlarm(idInstallment, installmentDate, context);
                }
            }
        }

    }

}
