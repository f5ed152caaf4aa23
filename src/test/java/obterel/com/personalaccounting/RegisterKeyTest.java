/*
 * Robolectric tests for the activation screen, where a keypad builds a code and Send posts it
 * together with the device id through the app's Volley queue. open() stops the queue before the
 * activity is built, so no request reaches the network; queued() then reads pending requests back
 * from the queue without removing them. network() sets the same connected or disconnected state
 * for mobile and Wi-Fi so the screen's connection check sees the chosen state.
 */
package obterel.com.personalaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import obterel.com.personalaccounting.orm.AppController;

/**
 * Activation without the network: the Volley queue is stopped before any send, so a request only
 * waits on it and is read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterKeyTest {

    private static List<Request<?>> queued() {
        final List<Request<?>> requests = new ArrayList<>();
        // cancelAll is used only to walk the queue: the filter records each request and returns
        // false, so every pending request is listed and none is cancelled.
        AppController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                requests.add(request);
                return false;
            }
        });
        return requests;
    }

    private static RegisterKey open(String deviceId, boolean connected) {
        // Stopping the queue first means a request added later stays pending instead of being
        // sent.
        AppController.getInstance().getRequestQueue().stop();
        Application app = RuntimeEnvironment.getApplication();
        // A null device id leaves the phone state permission ungranted, so the screen asks for it,
        // as the second test checks.
        if (deviceId != null) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        }
        network(connected);
        return Robolectric.buildActivity(RegisterKey.class).setup().get();
    }

    private static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types get the same state, so the result does not depend on which type the
        // screen queries.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, connected
                    ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    private static String code(RegisterKey a) {
        return ((TextView) a.findViewById(R.id.pincode)).getText().toString();
    }

    @Test
    public void theKeypadBuildsTheCodeAndASendWaitsForAConnectionThenQueuesOnePostWithTheDeviceIdAndCode() throws Exception {
        // Starts offline so the first send can be refused.
        RegisterKey a = open("356938035643809", false);
        assertEquals("356938035643809", ((TextView) a.findViewById(R.id.IMEIcode)).getText().toString());
        for (int key : new int[]{R.id.button7, R.id.button0, R.id.button4, R.id.button2}) {
            a.findViewById(key).performClick();
        }
        // Erase removes the last digit: 7, 0, 4, 2 gives 7042, erase leaves 704, and 9 makes 7049.
        a.findViewById(R.id.button_erase).performClick();
        a.findViewById(R.id.button9).performClick();
        assertEquals("7049", code(a));

        a.findViewById(R.id.buttonsend).performClick();
        // Offline, Send shows a no-connection toast and queues nothing.
        assertEquals("عدم اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
        assertTrue(queued().isEmpty());

        network(true);
        a.findViewById(R.id.buttonsend).performClick();
        List<Request<?>> requests = queued();
        // Once connected, the same Send queues exactly one request.
        assertEquals(1, requests.size());
        Request<?> post = requests.get(0);
        assertEquals(Request.Method.POST, post.getMethod());
        assertEquals("sendtoreq", post.getTag());
        // The body is read as UTF-8 JSON holding the device id and the typed code.
        JSONObject body = new JSONObject(new String(post.getBody(), StandardCharsets.UTF_8));
        assertEquals("356938035643809", body.getString("IMEICODE"));
        assertEquals("7049", body.getString("VerifyCode"));
        // A wait dialog stays up while the request is pending, and the screen does not finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aLongEraseClearsTheCodeAnEmptyCodeIsNotSentAndAServerErrorIsToldAndClosesTheWait() {
        RegisterKey a = open(null, true);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.findViewById(R.id.button5).performClick();
        // A long press on erase clears every digit, so the following Send with an empty code
        // queues nothing.
        a.findViewById(R.id.button_erase).performLongClick();
        assertEquals("", code(a));
        a.findViewById(R.id.buttonsend).performClick();
        assertTrue(queued().isEmpty());

        a.findViewById(R.id.button5).performClick();
        a.findViewById(R.id.buttonsend).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Delivering an error to the queued request runs its error listener as a failed server
        // reply would: a toast, and the wait dialog is dismissed.
        queued().get(0).deliverError(new VolleyError());
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        assertFalse(a.isFinishing());
    }
}
