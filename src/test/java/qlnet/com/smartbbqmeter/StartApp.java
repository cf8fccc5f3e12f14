/*
 * One test walks the app from its launcher activity and saves a numbered PNG of every screen it
 * draws. Each activity is opened from the intent the previous one started, at most eight in a row.
 * PairActivity and BbqMainActivity are handed to scripted steps. Time moves on only through run,
 * which also plays the system's part for services: it creates, starts and destroys them as the app
 * requests. The saved file paths and the last set-target command are printed to standard output.
 */
package qlnet.com.smartbbqmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.bbqtemperature.activity.BbqMainActivity;
import com.example.bbqtemperature.activity.PairActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app the way Android would: from the manifest's launcher activity, following each
 * activity it starts and running the services it starts, with the stand-in thermometer
 * (stubs/, StandInThermometer) in range, and a screenshot of every screen it reaches under
 * target/screens/. On a new install it pairs as a user would (Start, then Done), then watches the
 * main screen: readings, a changed reading, the link dropped and back.
 * With -Dpaired=true the stand-in is stored as paired first, so the start skips pairing.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private final File screens = new File("target/screens");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so a second start reaches the instance already running.
     * The entry is removed when the app stops that service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The activity opened before the current one. It is destroyed only once it has finished
     * itself.
     */
    private ActivityController<? extends Activity> last;
    /**
     * Counts the saved screens. The count prefixes each file name, so the files sort in the order
     * they were taken.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Probes in sockets 1, 2 and 4; socket 3 is empty
        StandInThermometer thermometer = new StandInThermometer("C4:7C:8D:6A:12:34", 4);
        thermometer.setReading(0, 25.3f);
        thermometer.setReading(1, 61.8f);
        thermometer.setReading(3, 98.6f);
        // The user allows the Bluetooth permissions when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // Boolean.getBoolean reads the system property paired and gives false when it is unset.
        if (Boolean.getBoolean("paired")) {
            // MIYAO, PROBE_COUNT and show_guide are stored along with the address, so the launch
            // finds the thermometer already paired.
            app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit()
                    .putString("MOREN_STR", "C4:7C:8D:6A:12:34").putInt("MIYAO", 1).putInt("PROBE_COUNT", 4)
                    .putBoolean("show_guide", false).commit();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        // The first match is taken. With no launcher activity, get(0) throws.
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        screens.mkdirs();
        // The walk ends when a screen starts nothing, or after eight screens if they keep starting
        // one another.
        for (int i = 0; i < 8 && intent != null; i++) {
            Activity activity = open(intent);
            if (activity instanceof PairActivity) {
                pair(activity);
            } else if (activity instanceof BbqMainActivity) {
                watch(activity, thermometer);
            }
            // Screens of the app only: the system's own (Bluetooth, settings) are passed by
            do {
                // A null component marks an implicit intent; the first intent that names a class,
                // or null, ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    // Start, the scan finds the stand-in, waiting while it pairs, Done
    private void pair(Activity activity) throws Exception {
        // This one button is clicked as Start here and as Done at the end.
        View button = activity.findViewById(R.id.pair_buttom);
        button.performClick();
        // drawn before the service's start reaches the main thread
        ShadowLooper.idleMainLooper();
        save(activity, "scan");
        // The thermometer answers each write 500 ms later. One second shows the scan under way,
        // and five more give pairing time to finish.
        run(1000);
        save(activity, "wait");
        run(5000);
        save(activity, "done");
        button.performClick();
    }

    // Readings, a changed reading, the link dropped and back in range
    private void watch(Activity activity, StandInThermometer thermometer) throws Exception {
        // Five seconds for the connection and the first readings.
        run(5000);
        save(activity, "readings");
        thermometer.setReading(0, 31.0f);
        // Readings arrive once a second, so two seconds are enough to show the changed one.
        run(2000);
        save(activity, "changed");
        thermometer.drop();
        run(1000);
        save(activity, "dropped");
        thermometer.restore();
        run(5000);
        save(activity, "back");
        // Arrays.toString prints null if the app never wrote a set-target command.
        System.out.println("set-target command at the stand-in: " + Arrays.toString(thermometer.getTargetCommand()));
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The class named by the intent's component is loaded by name. The unchecked cast holds as
        // long as that component is an activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes its window visible,
        // so it can be drawn.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // The previous activity is torn down only if it called finish. One still running is left
        // as it is.
        if (last != null && last.get().isFinishing()) {
            last.pause().stop().destroy();
        }
        last = controller;
        // A single pass with no time added: services the new screen started are started, and tasks
        // already due run.
        run(0);
        save(controller.get(), "");
        return controller.get();
    }

    // Lets the given time pass on the main thread, running the services as the app starts and
    // stops them
    @SuppressWarnings("unchecked")
    private void run(long ms) throws Exception {
        // Works in 100 ms steps plus one final pass. run(1000) makes 11 passes: ten that add 100
        // ms each and a last that adds nothing, 1000 ms in all.
        for (long t = 0; t <= ms; t += 100) {
            Intent started;
            // Services are started before the looper moves, so the start a previous step queued is
            // handled before this step's time passes.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                // The first start of a class creates the service. Later starts only deliver
                // another onStartCommand, with startId 1.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create());
                }
                services.get(name).withIntent(started).startCommand(0, 1);
            }
            Intent stopped;
            while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                // A stop for a service not created here finds nothing and is ignored.
                ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            // The last pass idles 0 ms and runs only tasks already due, so the total time never
            // goes past ms.
            ShadowLooper.idleMainLooper(t < ms ? 100 : 0, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private void save(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has no size. It yields no file and uses up no shot
        // number.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen taken, PairActivity at step "wait", becomes
        // 3-PairActivity-wait.png. An empty step leaves only the class name.
        String name = activity.getClass().getSimpleName() + (step.isEmpty() ? "" : "-" + step);
        File file = new File(screens, ++shot + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality setting of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
