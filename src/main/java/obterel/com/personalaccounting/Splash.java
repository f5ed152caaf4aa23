/*
 * Shows the splash screen while making sure storage and SMS permissions are held, then moves on to
 * the next screen after a delay. The logo fades in over one second, and its listener then fades in
 * the app name. The launch can be scheduled from onCreate when the permissions are already
 * granted, from onRequestPermissionsResult once the prompt is answered, or from onResume.
 * launchPending lets only the first of these post StartMainRunnable.
 */
package obterel.com.personalaccounting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import obterel.com.personalaccounting.persindatepicker.passcodelock.PasscodeLock;

public class Splash extends AppCompatActivity {

    Animation fadeAnimation;
    /**
     * Cleared as soon as a launch is posted, so no later callback posts a second one.
     */
    boolean launchPending = true;

    /**
     * Stops at the first permission that is not granted, so true means all three are granted.
     */
    private boolean hasPermissions() {
        int res = 0;
        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS};

        for (String permission : permissions) {
            res = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissions() {

        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS};

        // Request code 200 is the one onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, permissions, 200);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView logo = (ImageView) findViewById(R.id.splash_logo);
        ImageView name = (ImageView) findViewById(R.id.spalsh_name);


        // fade in logo
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        // The name view fades in only after this one-second logo fade ends.
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new FadeInAnimationListener(name));
        logo.startAnimation(fadeAnimation);

        if (!hasPermissions()) {
            requestPermissions();
        } else if (launchPending) {
            // The three-second delay leaves time for the logo fade and most of the name fade
            // before the screen closes.
            new Handler().postDelayed(new StartMainRunnable(), 3000);
            launchPending = false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        switch (requestCode) {

            case 200:
                // An empty result array comes from an interrupted request, and no launch is posted
                // here in that case.
                if (grantResults.length > 0) {
                    permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    permissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    permissionGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (launchPending) {
                        // The delay here is one second, against three seconds on the other launch
                        // paths.
                        new Handler().postDelayed(new StartMainRunnable(), 1000);
                        launchPending = false;
                    }
                }


                break;
        }
    }

    @Override
    public void onResume() {
        // An EXIT extra set to true closes the splash without posting any launch.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            super.onResume();
        } else {
            // On a fresh start onCreate has usually already scheduled the launch and cleared
            // launchPending. While the permission prompt is unanswered its result schedules it.
            if(launchPending && hasPermissions()){
                new Handler().postDelayed(new StartMainRunnable(), 3000);
                launchPending = false;
            }
            super.onResume();
        }
    }

    /**
     * Chains the second fade: when the logo fade ends, it makes the name view visible and fades it
     * in over three seconds.
     */
    public class FadeInAnimationListener implements Animation.AnimationListener {

        Animation nextAnimation;
        ImageView nameView;

        public FadeInAnimationListener(ImageView nameView) {
            this.nameView = nameView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            nameView.setVisibility(View.VISIBLE);
            nextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
            nextAnimation.setDuration(3000);
            nameView.startAnimation(nextAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    class StartMainRunnable implements Runnable {
        @Override
        public void run() {
            // finish() after starting main2layout keeps the splash out of the back stack.
            // With a passcode set, the unlock screen asks for it before the main screen.
            Intent start = new Intent(Splash.this, PasscodeLock.getInstance().getAppLock().isPasscodeSet() ? PasscodeUnlockActivity.class : main2layout.class);
            startActivity(start);
            finish();
        }
    }

}
