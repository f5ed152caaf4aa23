/*
 * Collects an activation code on an on-screen keypad and sends it as a JSON POST through the app's
 * shared Volley queue, together with the device's phone identifier. The ten digit buttons append
 * to pinView, and the erase button trims or clears it. The send button checks connectivity before
 * it builds the request. A response whose error field is false closes this screen, starts
 * main2layout in a fresh task and marks the user logged in; every other outcome leaves the user
 * here with a toast. Reading the identifier needs READ_PHONE_STATE, which getDeviceImei requests
 * on demand, and onRequestPermissionsResult updates the shown value once the user answers.
 */
package obterel.com.personalaccounting;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import obterel.com.personalaccounting.orm.AppController;
import obterel.com.personalaccounting.orm.AppSettings;

public class RegisterKey extends android.support.v7.app.AppCompatActivity {

    protected String defaultPin = "0930";
    protected TextView pinView;
    private TextView imeiView;
    /**
     * Shared by the digit buttons. onCreate gives this listener only to button0 through button9,
     * so every click matches one case. The digit goes on the end of the current text, so tapping
     * 1, 2, 3 gives 123.
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int digit = -1;
            String digitText;

            switch (v.getId()) {
                case R.id.button0:
                    digit = 0;
                    break;
                case R.id.button1:
                    digit = 1;
                    break;
                case R.id.button2:
                    digit = 2;
                    break;
                case R.id.button3:
                    digit = 3;
                    break;
                case R.id.button4:
                    digit = 4;
                    break;
                case R.id.button5:
                    digit = 5;
                    break;
                case R.id.button6:
                    digit = 6;
                    break;
                case R.id.button7:
                    digit = 7;
                    break;
                case R.id.button8:
                    digit = 8;
                    break;
                case R.id.button9:
                    digit = 9;
                    break;
            }
            digitText = String.valueOf(digit);
            if ((pinView.getText().length() > 0))
                pinView.setText(pinView.getText().toString() + digitText);
            else
                pinView.setText(digitText);

        }
    };

    /**
     * Nothing is sent when no network is connected or pinView is empty. Otherwise a progress
     * dialog stays up until one of the two Volley listeners dismisses it.
     */
    private void setupSendButton() {

        findViewById(R.id.buttonsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(!isNetworkAvailable())
                    Toast.makeText(RegisterKey.this, "عدم اتصال به اینترنت",Toast.LENGTH_LONG).show();
                else if(pinView.getText().length()>0) {

                    final ProgressDialog progress_dialog = new ProgressDialog(RegisterKey.this);
                    progress_dialog.setMessage("لطفا صبر کنید");
                    progress_dialog.show();

                    String codeSendURL = "https://accounting.example/personalAccount/loginnew.php";
                    JSONObject jsonKeyData = new JSONObject();
                    try {
                        // The identifier is whatever getDeviceImei returns at send time, including
                        // its placeholder text when the permission is not granted.
                        jsonKeyData.put("IMEICODE",getDeviceImei());
                        jsonKeyData.put("VerifyCode",pinView.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest sendRequest = new JsonObjectRequest(Request.Method.POST, codeSendURL, jsonKeyData, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            boolean er;
                            try {
                                // A missing or non-boolean error field throws JSONException and
                                // goes to the catch below, which shows a toast.
                                er = response.getBoolean("error");

                                if(!er)
                                {
                                    // This activity finishes, and NEW_TASK with CLEAR_TASK makes
                                    // main2layout the root of a fresh task with the old activities
                                    // cleared, so back does not return to the keypad. The
                                    // logged-in flag is set after startActivity.
                                    finish();
                                    Intent mainPageIntent = new Intent(getApplicationContext(), main2layout.class);
                                    mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    startActivity(mainPageIntent);
                                    AppSettings.getInstance().setLoggedIn(true);
                                }
                                else
                                {
                                    Toast.makeText(RegisterKey.this,"کد فعال سازی اشتباه می باشد.", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                Toast.makeText(RegisterKey.this, "خطا در ارسال اطلاعات",Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Reached after success, a rejected code or a parse failure; the error
                            // listener dismisses the dialog on its own path, so the dialog closes
                            // on both paths.
                            progress_dialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this for connection failures, timeouts and HTTP error
                            // statuses.
                            Toast.makeText(RegisterKey.this,"خطا در ارتباط با سرور", Toast.LENGTH_LONG).show();
                            progress_dialog.dismiss();
                        }
                    });

                    // A 5000 ms timeout with 0 retries and a backoff multiplier of 1.0 means one
                    // attempt that gives up after five seconds.
                    sendRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0, 1.0f));
                    AppController.getInstance().addToRequestQueue(sendRequest, "sendtoreq");
                }
            }
        });
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED. A null
     * manager, a null array or no connected entry gives false.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo [] allInfo = connectivityManager.getAllNetworkInfo();
            if (allInfo != null) {
                for (int i = 0; i < allInfo.length; i++) {

                    if (allInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        available = true;
                        return available;
                    }
                }
            }
        }
        return available;
    }

    /**
     * Returns the telephony device ID when READ_PHONE_STATE is granted, and a fixed placeholder
     * message otherwise. When no rationale is due, it also starts the permission request with code
     * 125. The user's answer comes back later in onRequestPermissionsResult, not in this call's
     * return value.
     */
    public String getDeviceImei() {

        String deviceIMEI;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                deviceIMEI = "اجازه برای خواندن وجود ندارد";
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 125);
                deviceIMEI= "اجازه برای خواندن وجود ندارد";
            }

        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceIMEI = telephonyManager.getDeviceId();
        }
        return deviceIMEI;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_key);

        if(Build.VERSION.SDK_INT >= 21)
            getWindow();

        getIntent().getIntExtra("type",0 );
        pinView = (TextView) findViewById(R.id.pincode);
        ((Button) findViewById(R.id.button0)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button1)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button2)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button3)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button4)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button5)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button6)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button7)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button8)).setOnClickListener(digitClickListener);
        ((Button) findViewById(R.id.button9)).setOnClickListener(digitClickListener);
        // A tap removes the last character, and the length check makes a tap on empty text do
        // nothing.
        findViewById(R.id.button_erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinView.getText().length()>0)
                    pinView.setText(pinView.getText().subSequence(0,pinView.getText().length() - 1));
            }
        });

        // A long press clears the whole code. Returning false leaves the event unconsumed, so the
        // tap handler above may also run on release; it then finds empty text and does nothing.
        findViewById(R.id.button_erase).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pinView.setText("");
                return false;
            }
        });

        setupSendButton();

        // imeiView is assigned before the getDeviceImei call that may start the permission
        // request, because onRequestPermissionsResult writes to it.
        imeiView = (TextView) findViewById(R.id.IMEIcode);
        imeiView.setText(getDeviceImei());

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register_key, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 125 matches the request code used in getDeviceImei. An empty grantResults array, as
            // when the request is interrupted, is treated like a denial and shows the placeholder
            // text.
            case 125: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    imeiView.setText(telephonyManager.getDeviceId());

                } else {
                    imeiView.setText("اجازه برای خواندن وجود ندارد");
                }
                return;
            }

        }
    }

}
