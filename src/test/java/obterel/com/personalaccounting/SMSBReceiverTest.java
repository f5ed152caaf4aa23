/*
 * Feeds hand-built SMS-DELIVER PDUs to the app through the SMS_RECEIVED broadcast and checks which
 * senders raise a notification. pdu encodes a sender and a body, and receive wraps them in the
 * broadcast and drains the main looper. The test sends a message from an ordinary mobile number,
 * then one from a bank sender, and inspects the notification only after the second.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import obterel.com.personalaccounting.orm.AppController;

@RunWith(RobolectricTestRunner.class)
public class SMSBReceiverTest {

    /** A GSM SMS-DELIVER PDU from an international number, with a UCS-2 body. */
    private static byte[] pdu(String from, String body) {
        // The plus sign is dropped because the international format is carried by the type byte
        // 0x91 written below, not by the digits.
        String digits = from.replace("+", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A zero service-centre length means the PDU carries no service-centre address, so the
        // next byte is already the first octet of the SMS-DELIVER.
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes: "+98300020202" gives 11, though six bytes
        // follow.
        out.write(digits.length());
        out.write(0x91);
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F. For 98300020202 the first pair 98 is written as 0x89 and the last pair 2F as 0xF2.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        // Protocol identifier 0 comes first, then data coding scheme 0x08, which marks the body as
        // UCS-2 and is why it is encoded as UTF-16BE.
        out.write(0x00);
        out.write(0x08);
        // Seven fixed bytes fill the timestamp field that the format requires at this position.
        out.write(new byte[]{0x42, 0x50, 0x21, 0x01, 0x23, 0x45, 0x00}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user data length counts octets for UCS-2 and is written as a single byte: the
        // 16-character test body gives 32.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static void receive(Context context, String from, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, body)});
        context.sendBroadcast(intent);
        // Idling the main looper runs the receiver's onReceive before the caller inspects the
        // notification manager.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBankSmsPostsANotificationNamingTheBankThatOpensTheSmsList() {
        Context app = AppController.getInstance();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message from a mobile number must raise no notification, even though it has the same
        // body as the bank message that follows.
        receive(app, "+989121234567", "واریز:+2,500,000");
        assertEquals(0, shadowOf(manager).size());

        receive(app, "+98300020202", "واریز:+2,500,000");
        // The notification is looked up by the id the receiver is expected to post under.
        // getNotification returns null for any other id, which would fail on the next line.
        Notification notification = shadowOf(manager).getNotification(1330);
        assertEquals(R.drawable.ic_logo, notification.icon);
        assertEquals("ثبت پیامک بانکی جدید", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("ملت", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must target SmsActivity.
        assertEquals(obterel.com.personalaccounting.SMS.SmsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
