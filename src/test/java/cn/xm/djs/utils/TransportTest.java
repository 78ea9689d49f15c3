/*
 * Drives the login and feedback screens under Robolectric against DrinkServer to check the DES
 * body encoding, the -9 expired-token reply, a reply that cannot be decrypted, and a failure that
 * arrives after its screen is gone. The tests that point http.proxyPort at another port set it
 * back to server.getPort() in a finally block, so the tests after them reach DrinkServer again.
 */
package cn.xm.djs.utils;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.R;
import cn.xm.djs.login.LoginActivity;
import cn.xm.djs.mfself.FeedbackActivity;
import drinkserver.DrinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules every request rests on: the DES transport and ret -9 (token expired). */
public class TransportTest extends AppTestCase {

	@Test
	public void desRoundTripAndTheBackendReadsIt() throws Exception {
		String json = "{\"mobile\":\"" + DrinkServer.BUYER_MOBILE + "\",\"msg\":\"代酒师 ok\"}";
		// ISO-8859-1 maps each byte to exactly one char and back, so the encrypted bytes survive
		// the trip through a String that decrypt expects.
		assertEquals(json, DES.decrypt(new String(DES.encrypt(json), "ISO-8859-1")));
		// The host is never looked up: the request goes through the HTTP proxy setting to
		// DrinkServer, which serves by path whatever the host.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/drink/authorize/checkmobile").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(DES.encrypt(json));
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(DES.decrypt(new String(in.readAllBytes(), "ISO-8859-1")));
			// DrinkServer answers ret -1 when a body cannot be decrypted, so -45 can only come
			// from authorize/checkmobile finding the seeded buyer's mobile in the decrypted JSON.
			assertEquals(-45, reply.getInt("ret")); // 已注册: the stand-in decoded the mobile
		}
	}

	@Test
	public void expiredTokenShowsToastAndDropsTheCallback() throws Exception {
		// With this token, DrinkServer.drink answers ret -9 to every /drink/ path except
		// authorize/token.
		expire("expired-token");
		SPUtils.put(app(), "token", "expired-token");
		// BaseActivity: the login reply is not handled
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View v = login.getWindow().getDecorView();
		((EditText) v.findViewById(R.id.mobile)).setText(DrinkServer.BUYER_MOBILE);
		((EditText) v.findViewById(R.id.password)).setText(DrinkServer.BUYER_PASSWORD);
		v.findViewById(R.id.button).performClick();
		waitFor(() -> toast().equals("Token过期，请退出代酒师后重新打开"));
		// The screen stays open and isLogin stays false, which shows the -9 reply never reached
		// the login handling.
		assertFalse(login.isFinishing());
		assertFalse((Boolean) SPUtils.get(app(), "isLogin", false));
		// BaseFragment: the feedback callback (which always says 反馈成功) is not called
		loginAsBuyer();
		View f = Robolectric.buildActivity(FeedbackActivity.class).setup().get().getWindow().getDecorView();
		((EditText) f.findViewById(R.id.feedback)).setText("expired token");
		// Clears the toasts Robolectric has recorded, so the same text from the login part cannot
		// satisfy the wait below.
		org.robolectric.shadows.ShadowToast.reset();
		f.findViewById(R.id.button).performClick();
		waitFor(() -> toast().equals("Token过期，请退出代酒师后重新打开"));
		// The typed text is still there, which the test takes as the sign that the success path
		// was not taken.
		assertEquals("expired token", ((EditText) f.findViewById(R.id.feedback)).getText().toString());
	}

	/** A reply that is not the DES text (a gateway's page): the screens say the server is not reachable and stay. */
	@Test
	public void unreadableReplyShowsConnectionFailure() throws Exception {
		// Port 0 lets the system choose a free loopback port.
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", ex -> {
			// The status is 200, so the failure can come only from decrypting the body and not
			// from the HTTP status.
			byte[] page = "<html>维护中</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		// Every HTTP request of the app, whatever its host, now goes to this gateway until the
		// finally block.
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
		try {
			LoginActivity login = loginPressed(Robolectric.buildActivity(LoginActivity.class).setup());
			waitFor(() -> alert().contains("服务器连接不上"));
			assertFalse(login.isFinishing());
			loginAsBuyer();
			View f = Robolectric.buildActivity(FeedbackActivity.class).setup().get().getWindow().getDecorView();
			((EditText) f.findViewById(R.id.feedback)).setText("gateway text");
			f.findViewById(R.id.button).performClick();
			waitFor(() -> toast().equals("服务器连接不上，请检查你的网络连接"));
			assertEquals("gateway text", ((EditText) f.findViewById(R.id.feedback)).getText().toString());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			gateway.stop(0);
		}
	}

	/** A request that fails after its screen was closed shows nothing on the closed screen. */
	@Test
	public void failureAfterTheScreenClosedShowsNothing() throws Exception {
		// Closing the socket at once leaves a port with nothing listening, so every connection
		// through the proxy is refused.
		ServerSocket dead = new ServerSocket(0);
		dead.close();
		System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		try {
			ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
			loginPressed(c);
			// The screen is destroyed before the main looper has run whatever the failed request
			// posts back.
			c.pause().stop().destroy();
			// For two seconds of wall time, the main looper is idled in 20 ms steps so that a
			// failure callback posted from the background request gets run.
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// An empty string from alert() (no dialog at all) also passes.
		assertFalse(alert().contains("服务器连接不上"));
	}

	/**
	 * Fills in the seeded buyer's mobile and password and presses the login button, without
	 * waiting for the reply.
	 */
	private static LoginActivity loginPressed(ActivityController<LoginActivity> c) {
		View v = c.get().getWindow().getDecorView();
		((EditText) v.findViewById(R.id.mobile)).setText(DrinkServer.BUYER_MOBILE);
		((EditText) v.findViewById(R.id.password)).setText(DrinkServer.BUYER_PASSWORD);
		v.findViewById(R.id.button).performClick();
		return c.get();
	}

	/** The texts of the latest dialog shown, or "". */
	private static String alert() {
		// Gives null when no dialog has been shown, which alert() turns into "".
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	/** Puts a token that ran out into the stand-in's token table (it offers no way to age one). */
	@SuppressWarnings("unchecked")
	private static void expire(String token) throws Exception {
		// DrinkServer's request handling runs in methods synchronized on the server object, so
		// holding the same lock keeps this put from racing a request.
		synchronized (server) {
			((Map<String, Long>) stored("tokens")).put(token, 0L);
		}
	}
}
