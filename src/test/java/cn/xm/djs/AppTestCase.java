package cn.xm.djs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.xm.djs.utils.DES;
import cn.xm.djs.utils.SPUtils;
import drinkserver.DrinkServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric hosts the app; the backend stand-in runs in-process and the JVM's http proxy points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static DrinkServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (server == null) {
			server = DrinkServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Drops the requests still under way, so that their replies do not reach the next test's app. */
	@After
	public void dropPendingRequests() {
		AppData.getInstance().getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
	}

	/** Runs the main looper until the condition holds (network replies arrive on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Starts the activity that the app asked for last. */
	protected static Activity startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) fail("no activity started");
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text shown on the screen, in order. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/** The shown fragment of that type, also among the children of a shown fragment, or null. */
	protected static Fragment find(FragmentActivity a, Class<? extends Fragment> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f;
			if (f.isAdded())
				for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return c;
		}
		return null;
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The state LoginActivity leaves for the seeded buyer (the login itself has its own test). */
	protected static void loginAsBuyer() {
		SPUtils.put(app(), "isLogin", true);
		SPUtils.put(app(), "uid", DrinkServer.BUYER_UID);
		SPUtils.put(app(), "mobile", DrinkServer.BUYER_MOBILE);
		SPUtils.put(app(), "nickname", DrinkServer.BUYER_MOBILE);
	}

	/** A new buyer, logged in (fresh data, so other tests' orders and money stay apart). */
	protected static String freshBuyer() throws Exception {
		String mobile = "15" + (100000000 + (long) (Math.random() * 899999999));
		String uid = call("authorize/register", "mobile", mobile, "password", "123456").getString("uid");
		loginAsBuyer();
		SPUtils.put(app(), "uid", uid);
		SPUtils.put(app(), "mobile", mobile);
		return uid;
	}

	/** Posts straight to the backend stand-in (test set-up and checks). */
	protected static JSONObject call(String path, Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) q.put((String) kv[i], kv[i + 1]);
		return api(path, q.toString());
	}

	protected static JSONObject api(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ server.getPort() + "/drink/" + path).openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.getOutputStream().write(DES.encrypt(new JSONObject(body).toString()));
		try (Scanner s = new Scanner(c.getInputStream(), "ISO-8859-1")) {
			return new JSONObject(DES.decrypt(s.useDelimiter("\\A").next()));
		}
	}

	protected static String balance(String uid) throws Exception {
		return call("authorize/userdetail", "uid", uid).getJSONObject("info").getString("account");
	}

	/** A table of the stand-in's store, which offers no accessor for it (touch it holding the server's lock). */
	protected static Object stored(String name) throws Exception {
		Field db = DrinkServer.class.getDeclaredField("db");
		db.setAccessible(true);
		Object store = db.get(server);
		Field f = store.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(store);
	}

	/** The text of the latest toast, or "". */
	protected static String toast() {
		CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t.toString();
	}

	/** What a pull-down does: the spinner shows and the refresh listener runs. */
	protected static void pull(View root) throws Exception {
		SwipeRefreshLayout s = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		s.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
	}

	/** A pull-down with no network: the page says the server is not reachable and its spinner stops. */
	protected static void pullOffline(View root) throws Exception {
		java.net.ServerSocket dead = new java.net.ServerSocket(0);
		dead.close();
		System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		try {
			pull(root);
			waitFor(() -> toast().equals("服务器连接不上，请检查你的网络连接"));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe_container)).isRefreshing());
	}
}
