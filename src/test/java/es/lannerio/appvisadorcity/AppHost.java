package es.lannerio.appvisadorcity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.RssParser;
import es.lannerio.appvisadorcity.standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Android plays on a device: the stand-in server with the setting pointing the
 * app at it, the manifest's providers, started services and started activities, and the main looper.
 */
public final class AppHost {

    private static StandInServer server;

    private AppHost() {
    }

    /**
     * A fresh app process: the app's singletons are dropped, the stand-in server is started once,
     * the app pointed at it and the manifest's providers set up.
     */
    public static String setUp() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("appvisadorcity.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (Class<?> singleton : new Class<?>[] {DataManager.class, RssParser.class, LocalBroadcastManager.class}) {
                Field instance = singleton.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return server.baseUrl();
    }

    /** Runs the main looper (its clock keeping pace) and the started services until the condition holds, or fails after the deadline. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the app run for a while, as the device would. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** Runs each service that the app started, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the app starts an activity of that class and brings it up, as Android would. */
    public static <T extends Activity> T next(Class<T> activity) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            Intent intent = application.getNextStartedActivity();
            while (intent != null && !activity.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                intent = application.getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        return Robolectric.buildActivity(activity, started[0]).setup().get();
    }
}
