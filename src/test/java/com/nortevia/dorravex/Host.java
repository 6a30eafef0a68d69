package com.nortevia.dorravex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.data.ApplicationData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.CalendarProvider;
import standin.Routing;

/**
 * The host's part for tests and the launcher: starts the backend stand-in and routes the JVM's HTTP(S) to it,
 * runs the main looper while background requests finish, and starts the activities the app asks for.
 */
public final class Host {

    /** The activities that follow started, newest last. */
    private static final List<Activity> started = new ArrayList<>();

    private Host() {
    }

    /**
     * A stand-in with a fresh store, with every request of this JVM routed to it. The install-time permissions
     * are granted, as Android does when it installs the app, and the calendar stand-in stands as the device's
     * calendar provider.
     */
    public static Backend backend() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.FOREGROUND_SERVICE);
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        warmUpImageDecoding();
        return Routing.start();
    }

    /**
     * Decodes one image file on the main thread first: Robolectric's native graphics set up their JNI class
     * references on the first decode, and that set-up aborted the JVM when the app's image threads raced to it.
     */
    private static void warmUpImageDecoding() throws IOException {
        File file = File.createTempFile("warm-up", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(file.getAbsolutePath());
        file.delete();
    }

    /** Runs the main looper (its clock too) for about the given real time, so requests and timers finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Settles, then starts each activity the app started, until none is left; returns the last one shown. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) throws ClassNotFoundException {
        settle(1500);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
            started.add(current);
            settle(1500);
        }
        return current;
    }

    /** The newest activity of that class that follow started. */
    public static <T extends Activity> T shown(Class<T> type) {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (type.isInstance(started.get(i))) {
                return type.cast(started.get(i));
            }
        }
        return null;
    }

    /** A new process: the next getSharedInstance() builds the shared data again from the preferences and the database. */
    public static void restart() throws ReflectiveOperationException {
        Field instance = ApplicationData.class.getDeclaredField("sharedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the app from the launcher as after the terms were accepted, and follows it until it settles. */
    public static Activity startAccepted() throws ClassNotFoundException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isTermsAccepted", true).commit();
        return open(StartUpActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** From a screen's menu icon to the menu, then the menu row at that position; returns the screen reached. */
    public static Activity menuRow(Activity from, int position) throws ClassNotFoundException {
        ViewGroup toolbar = from.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Activity menu = follow(from);
        ListView list = menu.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        return follow(menu);
    }

    /** Starts a screen with the given intent and follows it until the app settles. */
    public static Activity open(Class<? extends Activity> type, Intent intent) throws ClassNotFoundException {
        return follow(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** The texts of the shown TextViews (buttons too) of the activity. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
