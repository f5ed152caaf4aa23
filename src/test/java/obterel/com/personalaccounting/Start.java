/*
 * Runs the app's launch path under Robolectric from a plain main method. main runs the nested
 * Launch test through JUnitCore, prints the first failure's trace and sets the exit code. Launch
 * opens Splash with the launcher intent, grants every permission it requests, waits out its delay,
 * then opens and prints the screen that Splash starts next.
 */
package obterel.com.personalaccounting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start on this machine, where Robolectric is the Android host: launches Splash as the
 * launcher does, answers its permission prompt with "allow", lets its delay pass and prints the
 * screen the user is left on. Run with `mvn test-compile exec:exec@start`.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        // Only the first failure is printed. The exit status is 0 on success and 1 otherwise, so a
        // calling script can check it.
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            // Permissions are granted in the shadow application as well as reported to the
            // activity, so later permission checks agree with the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            // Every entry is PERMISSION_GRANTED, matching a user who answers allow to each prompt.
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(200, asked, granted);
            // Four seconds of simulated time on the main looper let Splash's delayed start fire. A
            // shorter wait would leave no started activity to read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The main screen is built from the intent Splash started, so it receives the same
            // extras.
            main2layout main = Robolectric.buildActivity(main2layout.class, next).setup().get();
            // Idling runs work that the main screen posted during setup before its title is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + main.getClass().getSimpleName() + " (" + main.getTitle() + ")");
        }
    }
}
