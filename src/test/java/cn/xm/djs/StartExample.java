/*
 * Walks the app's start-up under Robolectric, printing each screen's text. The first test builds
 * WelcomeActivity, waits for it to finish, takes the next started activity as BootingActivity,
 * moves its ViewPager to the third page and taps the clickable image there. It then waits for
 * MainActivity to show "km" text before checking for the city name. The second test aims
 * http.proxyPort at a dead port so requests fail, and checks that the splash still hands over to
 * BootingActivity.
 */
package cn.xm.djs;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.xm.djs.welcome.BootingActivity;
import cn.xm.djs.welcome.WelcomeActivity;

import static org.junit.Assert.assertTrue;

/** The start: WelcomeActivity, then (first run) BootingActivity, then MainActivity with the drinker list; prints each screen. */
public class StartExample extends AppTestCase {

	@Test
	public void startReachesMainActivityWithDrinkers() throws Exception {
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome);
		waitFor(() -> welcome.isFinishing());
		Activity booting = startNext();
		assertTrue(booting instanceof BootingActivity);
		show(booting);
		ViewPager pager = (ViewPager) booting.findViewById(R.id.pager);
		// Index 2 is the third page; find accepts only shown views, so the looper is idled first
		// to let the page change settle.
		pager.setCurrentItem(2);
		shadowIdle();
		clickStartIcon(booting);
		final MainActivity main = (MainActivity) startNext();
		// Distances appearing means the list reply has arrived, so the city check below does not
		// race it.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("km"));
		show(main);
		assertTrue(texts(main.getWindow().getDecorView()).contains("厦门"));
	}

	/** With no network at the start the token request fails; the splash still moves on. */
	@Test
	public void startMovesOnWhenTheTokenRequestFails() throws Exception {
		// Port 0 asks the OS for a free port; closing it right away leaves a port nobody listens
		// on, so proxied requests are refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			waitFor(() -> welcome.isFinishing());
		} finally {
			// Restored in finally so later tests reach the server even when the wait throws.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		assertTrue(startNext() instanceof BootingActivity);
	}

	private static void clickStartIcon(Activity booting) {
		android.view.View icon = find(booting.getWindow().getDecorView());
		// performClick returns true only when a click listener ran.
		assertTrue(icon != null && icon.performClick());
	}

	/** The start icon is the one clickable ImageView on the last intro page. */
	private static android.view.View find(android.view.View v) {
		// Depth-first search in child order; the first shown, clickable ImageView wins, so images
		// on hidden pages are skipped.
		if (v instanceof android.widget.ImageView && v.hasOnClickListeners() && v.isShown()) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		return null;
	}

	private static void shadowIdle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
	}
}
