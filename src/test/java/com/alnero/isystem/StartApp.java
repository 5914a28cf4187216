package com.alnero.isystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnero.isystem.stubs.SuspensionModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone does, on a fresh install with the module's stand-in switched on
 * nearby: the launcher activity from the manifest, then each activity the app opens by itself.
 * Prints what the last screen shows. Run with the README's start command; no test run includes it.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        new SuspensionModule("iSystem", ADDRESS, (byte) 0x40, (byte) 0x41).switchOn();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            idle(0);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
