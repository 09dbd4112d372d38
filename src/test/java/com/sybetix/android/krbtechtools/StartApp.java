package com.sybetix.android.krbtechtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralravo.android.application.ui.activity.VPubTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as a phone would: the stub server, the launcher, then every screen the app
 * starts in turn. Each screen's title and visible texts are printed and a PNG of it goes to
 * target/screens/. Permission explanations are answered with Ok and the permissions granted.
 * Where the app waits for the user, the texts given in -Dstart.taps (comma-separated) are tapped in turn.
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { VPubTestSupport.RealParentActivity.class,
        VPubTestSupport.RealActivityGroup.class, VPubTestSupport.RealTabActivity.class,
        VPubTestSupport.RealTabHost.class, VPubTestSupport.RealTabSpec.class })
public class StartApp {

    private static final int MAX_STEPS = 30;
    private final File out = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        VPubTestSupport.setUp();
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.removeIf(String::isEmpty);
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }
        // the native graphics set up their JNI class cache (libnativehelper's JniConstants) on first use, keeping the
        // caller's JNIEnv in a global without a lock: a second thread arriving meanwhile swaps it, FindClass fails and
        // the VM aborts. One decode here sets it up on the main thread before ImageLoader's pool decodes three at once.
        BitmapFactory.decodeFile("src/main/res/drawable/ic_launcher.png");
        Application app = RuntimeEnvironment.getApplication();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int waits = 0;
        for (int step = 0; step < MAX_STEPS && current != null; step++) {
            settle();
            show(current);
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("--> " + next.getComponent().getShortClassName() + " " + next.getExtras());
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (dialog != null && dialog.isShowing() && click(dialog.getWindow().getDecorView(), "Ok")) {
                System.out.println("--> Ok");
            } else if (request != null && !granted(request.requestedPermissions)) {
                System.out.println("--> grant " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                // what the permission screen's answer would do: end the pending request, then report it
                ReflectionHelpers.setField(current, "mHasCurrentPermissionsRequest", false);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if (!taps.isEmpty() && tap(current.getWindow().getDecorView(), taps.get(0))) {
                System.out.println("--> tap " + taps.remove(0));
                waits = 0;
            } else if (!taps.isEmpty() && waits++ < 5) {
                System.out.println("--> waiting for " + taps.get(0));
            } else {
                current = null;
            }
        }
        System.out.println("Screens written to " + out.getAbsolutePath());
    }

    private static boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until background work (tasks, REST calls) has had time to post back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        System.out.println("    " + texts(activity.getWindow().getDecorView()));
        png(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("    dialog: " + texts(dialog.getWindow().getDecorView()));
            png(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean click(View view, String label) {
        if (view instanceof Button && view.isShown() && label.equalsIgnoreCase(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the visible view showing the text as a user would: its row in a list, or its nearest clickable parent. */
    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.isClickable()) {
                    return v.performClick();
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void png(String name, View view) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(new File(out, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
