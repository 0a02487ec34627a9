package com.meizu.router.user;

import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.db.AccountDatabase;
import com.meizu.router.lib.download.DownloadManagerService;
import com.meizu.router.lib.download.DownloadServiceClient;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.wifi.wan.RouterWanProxy;
import com.meizu.router.update.UpdateManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertTrue;

/** Waiting for the network under Robolectric's paused main looper, and a process restart. */
final class UserTestSupport {

    private UserTestSupport() {
    }

    /**
     * Drops the process-wide singletons the user tab uses, as a new process would; what they
     * stored (database, preferences) stays. Robolectric keeps static fields from test to test.
     */
    static void newProcess() throws Exception {
        for (Class<?> cls : new Class<?>[]{AccountManager.class, AccountDatabase.class, Preferences.class, RouterWanProxy.class,
                UpdateManager.class, DownloadServiceClient.class, DownloadManagerService.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper, in real and in looper time, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            HostEnvironment.advance(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T> TestSubscriber<T> await(Observable<T> observable) {
        final TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        waitFor(() -> !subscriber.getOnErrorEvents().isEmpty() || subscriber.getCompletions() > 0);
        return subscriber;
    }
}
