package stub.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's runner, doing the host's part only (README, "Start"):
 * starts the backend stand-in and sets the app's server URL and licence routes to it, launches the launcher
 * activity that the manifest names under Robolectric, follows the activities it starts until one
 * stays, then prints that screen's visible texts and writes a PNG of it (graphics mode NATIVE).
 * Run: mvn -B test -Dtest=StartApp   (PNG: ${build.dir}/start-screen.png, or -Dstart.png=FILE). The device is a
 * 360x740 dp phone set to Simplified Chinese, the app's own language.
 * Not matched by surefire's *Test pattern, so the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h740dp-xhdpi")
public class StartApp {

    /** Real time the screen must stay unchanged, with the main looper kept running, to count as settled. */
    private static final long QUIET_MILLIS = 3000;
    private static final long LIMIT_MILLIS = 90000;

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            System.out.println("backend stand-in at " + backend.url());
            Class.forName("app.util.AppUtils").getMethod("setServerUrl", String.class).invoke(null, backend.url());
            // the licence routes go to the licence stand-in of the same server (it refuses)
            System.setProperty("license.gate.urls", backend.url());
            // so does the log server of the log upload
            System.setProperty("dhcloud.log_server", backend.url());
            java.util.Arrays.fill((String[]) Class.forName("com.wellavan.dhcloud.qguard.license.LicenseGate")
                    .getField("BASE_URLS").get(null), backend.url());
            // a device keeps the app's files under /data/ or the external storage; here they are in
            // the JVM's temporary folder, which is therefore given as the external storage
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir")));

            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            }
            launch.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityController<? extends Activity> current = launchActivity(launch);
            List<String> path = new ArrayList<>();
            path.add(current.get().getClass().getName());
            long started = System.currentTimeMillis();
            long quietSince = started;
            while (System.currentTimeMillis() - quietSince < QUIET_MILLIS
                    && System.currentTimeMillis() - started < LIMIT_MILLIS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Activity previous = current.get();
                    current = launchActivity(next);
                    path.add(current.get().getClass().getName());
                    // the screen left behind goes to the background (or away, if it finished)
                    ActivityController<? extends Activity> old = controllers.get(previous);
                    if (old != null) {
                        if (previous.isFinishing()) {
                            old.pause().stop().destroy();
                        } else {
                            old.pause().stop();
                        }
                    }
                    quietSince = System.currentTimeMillis();
                    continue;
                }
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();

            Activity screen = current.get();
            System.out.println("path: " + String.join(" -> ", path));
            System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
            View root = screen.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogRoot = null;
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                dialogRoot = dialog.getWindow().getDecorView();
                texts.add("[dialog]");
                collectTexts(dialogRoot, texts);
            }
            System.out.println("visible texts:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            File png = new File(System.getProperty("start.png",
                    System.getProperty("build.dir", "target") + File.separator + "start-screen.png"));
            writePng(root, dialogRoot, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launchActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(View root, View dialogRoot, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null && dialogRoot.getWidth() > 0) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((width - dialogRoot.getWidth()) / 2f, (height - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
