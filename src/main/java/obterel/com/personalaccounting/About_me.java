/*
 * Activity for a contact screen. onCreate shows the layout, sets a fixed version label and
 * registers the activity as click listener on four views. onClick then routes each view id either
 * to a web link opened with ACTION_VIEW or to the dialer with ACTION_DIAL. When no app on the
 * device can handle an intent, the ActivityNotFoundException is caught and the tap has no effect.
 */
package obterel.com.personalaccounting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class About_me extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private void openUri(String uri)
    {
        // When no installed app can handle the URI, the tap does nothing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user places the call,
     * so no call permission is involved.
     */
    private void dialPhone() {
        Uri number = Uri.parse("tel:05550100200");
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void openTelegram() {
        openUri("http://telegram.me/examplechannel");
    }

    private void openSupport()
    {
        openUri("http://telegram.me/examplesupport");
    }

    /**
     * Each id handled here must also get this listener in onCreate; any other id falls to default
     * and does nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.support_click: openSupport();
                break;
            case R.id.telegram_click: openTelegram();
                break;
            case R.id.phone_click: dialPhone();
                break;
            case R.id.website_click: openUri("https://www.accounting.example");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        findViewById(R.id.support_click).setOnClickListener(this);
        findViewById(R.id.phone_click).setOnClickListener(this);
        findViewById(R.id.telegram_click).setOnClickListener(this);
        findViewById(R.id.website_click).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtVersion)).setText("ver: 2.2.8");
    }

}
