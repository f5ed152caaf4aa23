/*
 * Reacts to incoming SMS broadcasts by rebuilding each message from its PDU and asking SmsParser
 * whether its sender matches a known bank rule. On a match it posts a notification carrying the
 * rule's title, and tapping it opens SmsActivity. Messages from other senders produce nothing.
 */
package obterel.com.personalaccounting;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;

import obterel.com.personalaccounting.SMS.SmsActivity;
import obterel.com.personalaccounting.SMS.SmsParser;
import obterel.com.personalaccounting.SMS.model.BankMessage;

public class SMSBReceiver extends BroadcastReceiver {


    public SMSBReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The pdus extra carries one raw PDU byte array per message part, so a long SMS yields
            // several entries, and each is checked on its own.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdusObj.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                try {
                    SmsParser parser = new SmsParser(context);
                    BankMessage msg = parser.findRuleForSender(messages[i].getDisplayOriginatingAddress());
                    // A null result means no rule exists for this sender.
                    if (msg != null) {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // setAutoCancel(true) removes the notification once it is tapped.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setAutoCancel(true).setSmallIcon(R.drawable.ic_logo).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo))
                                .setContentTitle("ثبت پیامک بانکی جدید")
                                .setContentText(msg.getTitle());
                        PendingIntent resultPendingIntent;
                        // Prepare intent which is triggered if the
                        // notification is selected

                        Intent smsListIntent = new Intent(context, SmsActivity.class);
                        // Open the bank SMS list on notification click
                        resultPendingIntent = PendingIntent.getActivity(context, 0, smsListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(resultPendingIntent);
                        // The fixed id makes each new bank SMS replace the previous notification
                        // instead of adding another.
                        mNotifyMgr.notify(1330, mBuilder.build());
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
