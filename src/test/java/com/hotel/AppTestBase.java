/*
 * Base for the Robolectric tests. StubServer starts once per class; before each test its canned
 * answers are cleared and any hold is released. Helpers start activities through
 * ActivityController, follow the intent one activity started into the next, and pass results back.
 * They also poll the main looper, with a 15 second limit, until a condition holds.
 */
package com.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Starts the stand-in server and mounts external storage, as a phone with a network and an SD card. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing here means a test's answers().put applies to that test only.
		StubServer.answers().clear();
		StubServer.hold(null);
	}

	/** Holds the server's answers, as a slow network does, until resultWaits lets them go. */
	public static CountDownLatch hold() {
		CountDownLatch held = new CountDownLatch(1);
		StubServer.hold(held);
		return held;
	}

	/**
	 * Lets the held answers go and waits, without running the main thread, until a task's result
	 * waits for it. A list must then still show what its adapter holds: rows change only on the
	 * main thread.
	 */
	public static void resultWaits(CountDownLatch held, ListView list) {
		// Runs queued main-thread work first, so whatever the activity queued has started before
		// the hold is lifted.
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the hold before counting down, so later requests are not held again.
		StubServer.hold(null);
		held.countDown();
		// Polls without idling, so the result stays queued on the main thread. The assert then
		// checks that the ListView's count still matches its adapter at that moment.
		until(() -> !shadowOf(Looper.getMainLooper()).isIdle(), false);
		org.junit.Assert.assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	/** Runs the main looper until the condition holds, as background tasks finish. */
	public static void waitFor(BooleanSupplier done) {
		until(done, true);
	}

	private static void until(BooleanSupplier done, boolean runMainLooper) {
		// The condition is checked before the deadline on each pass, so one that becomes true on
		// the last pass still returns.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			if (runMainLooper) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup() drives create, start, resume and visible in order.
		return c.setup().get();
	}

	/**
	 * Set by followForResult and read by deliver, so deliver hands back the intent of the latest
	 * followForResult; a second followForResult before deliver replaces it.
	 */
	private static Intent request;

	/** The activity that the given one started for a result last, created and resumed. */
	public static <T extends Activity> T followForResult(Activity from, Class<T> cls) {
		request = shadowOf(from).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals(cls.getName(), request.getComponent().getClassName());
		return start(cls, request);
	}

	/** Hands the child's result back to the activity that started it for one. */
	public static void deliver(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for the next start of cls, passing over the starts before it. */
	public static Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each getNextStartedActivity call removes the intent it returns, so starts of other
			// classes seen on the way are dropped.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The activity that the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}
}
