/*
 * Drives the push module's static calls under Robolectric and checks what reaches Unity's log and
 * the status bar. deliver broadcasts a GCM intent and then runs the services it started, which
 * Robolectric leaves queued; logs reads ShadowLog messages back by a class's tag. The nested
 * Example replays one session and prints each step instead of asserting.
 */
package com.fennelia.pushnotifications;

import static android.app.Notification.*;
import static com.fennelia.pushnotifications.PushNotifications.*;
import static com.unity3d.player.UnityPlayer.currentActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

	/**
	 * Runs before every test, so none sees ids, status-bar entries or a resumed state left by
	 * another.
	 */
	@Before
	public void startGame() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerProxyActivity.class);
		pause();
		clearNotifications();
	}

	@Test
	public void registrationIdReachesUnityThenStoredIdAtOnce() {
		// Without the gsf package the device check fails, so registering throws before anything is
		// logged.
		assertThrows(UnsupportedOperationException.class, () -> registerForRemoteNotifications("sender"));
		shadowOf(currentActivity.getPackageManager()).addPackage("com.google.android.gsf");
		registerForRemoteNotifications("sender");
		// The first call only broadcasts, and the id reaches Unity once the started service runs;
		// the second call sends the stored id with no service run.
		runStartedServices();
		registerForRemoteNotifications("sender");
		String token = "Fennelia.SetDeviceTokenForRemoteNotifications: "
				+ GCMRegistrar.getRegistrationId(currentActivity);
		assertEquals(List.of(token, token), logs(UnityPlayer.class));
	}

	@Test
	public void otherGcmCallbacksAreLogged() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// Copies keep each delivery's extras apart; the original is reused last, when its later
		// changes no longer matter.
		deliver(new Intent(registration).putExtra("unregistered", "app"));
		deliver(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		deliver(registration.putExtra("error", "ACCOUNT_MISSING"));
		deliver(push(null).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "2"));
		// The unregister intent yields two lines, so four deliveries log five.
		assertEquals(List.of("Device unregistered", "Ignoring unregister callback",
				"Received recoverable error: SERVICE_NOT_AVAILABLE", "Received error: ACCOUNT_MISSING",
				"Received deleted messages notification"), logs(PushIntentService.class));
	}

	@Test
	public void pushWhileRunningReachesUnityAsJson() {
		// Once resumed, a push goes to Unity's Fennelia object as JSON holding the payload and the
		// alert as message.
		resume();
		deliver(push("Hi"));
		assertEquals(List.of("Fennelia.AddNotification: {\"payload\":{\"badge\":null,\"alert\":\"Hi\"},"
				+ "\"message\":\"Hi\"}"), logs(UnityPlayer.class));
	}

	@Test
	public void pushesWhilePausedStackInStatusBar() {
		deliver(push("First"));
		deliver(push("Second"));
		// Ids count up from 0 for each shown push, so the second push does not replace the first.
		assertEquals(0, statusBar()[0].getId());
		assertEquals(1, statusBar()[1].getId());
		Notification notification = statusBar()[1].getNotification();
		assertEquals("Fennelia", notification.extras.get(EXTRA_TITLE));
		assertEquals("Second", notification.extras.get(EXTRA_TEXT));
		assertEquals("Second", notification.tickerText);
		assertEquals("app_icon", currentActivity.getResources().getResourceEntryName(notification.icon));
		// Tapping reopens the proxy activity, reusing the running one rather than stacking a new
		// one.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerProxyActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
		assertEquals(FLAG_AUTO_CANCEL, notification.flags & FLAG_AUTO_CANCEL);
		assertEquals(DEFAULT_SOUND | DEFAULT_VIBRATE, notification.defaults);
	}

	@Test
	public void clearNotificationsEmptiesStatusBarAndRestartsIds() {
		deliver(push("First"));
		clearNotifications();
		assertEquals(0, statusBar().length);
		deliver(push("Second"));
		// Clearing also resets the id counter, so the next push gets 0 again.
		assertEquals(0, statusBar()[0].getId());
	}

	/** The example (README): plays Unity and the push service, printing each step's outcome. */
	@RunWith(RobolectricTestRunner.class)
	public static class Example {

		@Test
		public void run() {
			UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerProxyActivity.class);
			shadowOf(currentActivity.getPackageManager()).addPackage("com.google.android.gsf");
			registerForRemoteNotifications("sender");
			runStartedServices();
			show("register");
			resume();
			deliver(push("A friend sent you a gift"));
			show("resume, push");
			pause();
			deliver(push("Come back!"));
			show("pause, push");
			clearNotifications();
			show("clearNotifications");
		}

		private static void show(String step) {
			System.out.println(step + ": Unity received " + logs(UnityPlayer.class) + ", status bar shows " + Arrays
					.stream(statusBar()).map(shown -> shown.getId() + " " + shown.getNotification().tickerText).toList());
			ShadowLog.clear();
		}
	}

	static Intent push(String alert) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert).putExtra("badge", 1);
	}

	static void deliver(Intent intent) {
		currentActivity.sendBroadcast(intent);
		runStartedServices();
	}

	// Android's part that Robolectric leaves out: runs each service that a receiver started.
	static void runStartedServices() {
		// Delivers the queued broadcast, whose receiver starts a service; started services are
		// then popped one by one until none remains.
		ShadowLooper.idleMainLooper();
		for (Intent intent; (intent = shadowOf(currentActivity).getNextStartedService()) != null;) {
			Class<?> service = ReflectionHelpers.loadClass(currentActivity.getClassLoader(), intent.getComponent().getClassName());
			// An IntentService handles the intent on its own looper's thread, so every looper is
			// idled to run it before the next service is popped.
			Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	static StatusBarNotification[] statusBar() {
		return currentActivity.getSystemService(NotificationManager.class).getActiveNotifications();
	}

	static List<String> logs(Class<?> module) {
		// Only the message texts are kept, in logging order, for the tag given by the class's full
		// name.
		return ShadowLog.getLogsForTag(module.getName()).stream().map(item -> item.msg).toList();
	}
}
