/*
 * Subscribes a TestSubscriber to the observable and waits through HostEnvironment.waitFor until it
 * has received an error or a completion, then returns it so callers can assert on its events.
 */
package com.meizu.router.user;

import rx.Observable;
import rx.observers.TestSubscriber;

import static com.meizu.router.host.HostEnvironment.waitFor;

/** Waiting for an account request under Robolectric's paused main looper. */
final class UserTestSupport {

    private UserTestSupport() {
    }

    static <T> TestSubscriber<T> await(Observable<T> observable) {
        final TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        waitFor(() -> !subscriber.getOnErrorEvents().isEmpty() || subscriber.getCompletions() > 0);
        return subscriber;
    }
}
