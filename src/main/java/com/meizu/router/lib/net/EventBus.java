package com.meizu.router.lib.net;

import de.greenrobot.event.EventBusException;

/**
 * The app's one event bus, a static front for greenrobot EventBus. Handlers are public methods
 * named onEvent, onEventMainThread, onEventBackgroundThread or onEventAsync with one parameter.
 * Events are delivered by exact class only: a handler of an event class never receives its
 * subclasses (HomeManager re-posts one event as its subclass). Sticky events are kept per class.
 */
public final class EventBus {

	private static final de.greenrobot.event.EventBus BUS = de.greenrobot.event.EventBus.builder()
			.eventInheritance(false)
			.build();

	private EventBus() {
	}

	public static void post(Object event) {
		BUS.post(event);
	}

	/**
	 * Posts the event, and keeps it as the sticky event of its class when sticky is true.
	 */
	public static void post(Object event, boolean sticky) {
		if (sticky) {
			BUS.postSticky(event);
		} else {
			BUS.post(event);
		}
	}

	public static void send(Object event) {
		post(event);
	}

	/**
	 * Posts the event and keeps it for subscribers that register sticky later.
	 */
	public static void postSticky(Object event) {
		BUS.postSticky(event);
	}

	public static void sendSticky(Object event) {
		postSticky(event);
	}

	/**
	 * Returns the last sticky event of the class, or null.
	 */
	public static <T> T getSticky(Class<T> eventType) {
		return BUS.getStickyEvent(eventType);
	}

	/**
	 * Registers the subscriber's handlers. A subscriber without handlers, or one already
	 * registered, is left as it is.
	 */
	public static void register(Object subscriber) {
		register(subscriber, false);
	}

	/**
	 * As register, and each handler also gets the current sticky event of its class.
	 */
	public static void registerSticky(Object subscriber) {
		register(subscriber, true);
	}

	public static void unregister(Object subscriber) {
		BUS.unregister(subscriber);
	}

	private static synchronized void register(Object subscriber, boolean sticky) {
		if (BUS.isRegistered(subscriber)) {
			return;
		}
		try {
			if (sticky) {
				BUS.registerSticky(subscriber);
			} else {
				BUS.register(subscriber);
			}
		} catch (EventBusException e) {
			// greenrobot throws when the class has no onEvent* method; such objects (most
			// fragments) simply receive nothing.
			if (Log.enabled) {
				Log.EVENT_LOG.debug("EventBus", "register: " + subscriber.getClass().getName() + ": " + e.getMessage());
			}
		}
	}
}
