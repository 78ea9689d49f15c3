/*
 * Drives the main screen's drinker list, the advanced search and the city list in Robolectric, and
 * checks the rows the RecyclerView has laid out against the seeded data. Each test starts from the
 * location set in located(). Several tests change the http.proxyPort system property to send the
 * app's requests to a closed port or to the holding relay, and they always restore it to
 * server.getPort() in finally. The search result is handed back by hand: openSearch builds the
 * search screen from the intent the main screen started, and back() passes its result into the
 * main screen. shown() reads only the rows that are laid out, so the tests wait for both the
 * adapter count and the texts.
 */
package cn.xm.djs.main;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.booking.AdvanceSearchActivity;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.welcome.CityListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drinker list of a city (sort tabs, paging), advanced search, choosing a city. */
public class DrinkerListTest extends AppTestCase {

	@Before
	public void located() {
		// Sets the coordinates before each test; the first tab's distances are compared below.
		SPUtils.put(app(), "latitude", "24.4880");
		SPUtils.put(app(), "longitude", "118.1820");
	}

	/** 厦门 has 14 drinkers: 12, then 2 on scrolling, then no more; each tab sorts; a pull starts over. */
	@Test
	public void listSortsAndPagesByTwelve() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RecyclerView list = list(main);
		// The item count can be reached before any row is bound, so the wait also needs the
		// distance texts to be laid out.
		waitFor(() -> list.getAdapter().getItemCount() == 12 && !shown(list, R.id.user_distance).isEmpty());
		List<String> km = shown(list, R.id.user_distance);
		// The first tab must show the distances in ascending order; num() strips the unit, so
		// "1.2km" compares as 1.2.
		for (int i = 1; i < km.size(); i++) assertTrue(num(km.get(i - 1)) <= num(km.get(i)));

		tab(main, 2);
		waitFor(() -> list.getAdapter().getItemCount() == 12 && !shown(list, R.id.order_num).isEmpty());
		List<String> orders = shown(list, R.id.order_num);
		// The third tab must show the order counts in descending order.
		for (int i = 1; i < orders.size(); i++) assertTrue(num(orders.get(i - 1)) >= num(orders.get(i)));

		tab(main, 1);
		waitFor(() -> list.getAdapter().getItemCount() == 12 && !shown(list, R.id.user_name).isEmpty());
		// On the second tab the first row must be the drinker the inline note gives the highest
		// average score.
		assertEquals("陈浩", shown(list, R.id.user_name).get(0)); // 平均 4.7 分, 最高

		// Scrolling far past the end loads the next page, which adds 2 rows to the first 12,
		// making 14.
		list.smoothScrollBy(0, 100000);
		waitFor(() -> list.getAdapter().getItemCount() == 14);
		list.smoothScrollBy(0, 100000);
		waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
		// A further scroll to the end loads nothing, so the count stays at 14.
		assertEquals(14, list.getAdapter().getItemCount());

		// 下拉刷新: 回到第一页的 12 位
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		// No pull gesture is simulated; reflection reads the private mListener field and calls
		// onRefresh() as a pull would. The test fails with NoSuchFieldException if the field is
		// not there.
		java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
		// A refresh starts over at the first page, so the count falls back to 12 and the spinner
		// stops.
		waitFor(() -> list.getAdapter().getItemCount() == 12 && !swipe.isRefreshing());
	}

	/** A page that fails to load (no connection) drops its footer; the next scroll loads it. */
	@Test
	public void failedPageLoadsOnTheNextScroll() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RecyclerView list = list(main);
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		// The port of a socket that was just closed is most likely not listening, so the requests
		// sent through it fail to connect.
		ServerSocket dead = new ServerSocket(0);
		dead.close();
		System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		try {
			list.smoothScrollBy(0, 100000);
			// The test waits for both the no-connection toast and the end of the scroll, so the
			// count below is read after the failure has been handled.
			waitFor(() -> toast().equals("服务器连接不上，请检查你的网络连接") && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// The failed page adds no rows.
		assertEquals(12, list.getAdapter().getItemCount());
		list.smoothScrollBy(0, 100000);
		waitFor(() -> list.getAdapter().getItemCount() == 14);
	}

	/** After the main screen is recreated (as after a process restore), the search filters the list shown. */
	@Test
	public void recreatedScreenSearchFiltersTheShownList() throws Exception {
		// recreate() destroys and rebuilds the activity, so the list and the search below belong
		// to the new instance.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		final RecyclerView list = list(c.get());
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		AdvanceSearchActivity search = openSearch(c.get());
		search.findViewById(R.id.llWorkType).performClick();
		// Entry 2 of the work-type dialog is 兼职, which matches 9 of the city's drinkers.
		pick(search, 2);
		search.findViewById(R.id.button).performClick();
		back(c.get(), search);
		waitFor(() -> list.getAdapter().getItemCount() == 9); // 兼职
	}

	/** A height from the system config and a gender go back to the list, which is filtered. */
	@Test
	public void advancedSearchFiltersTheList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RecyclerView list = list(main);
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		final AdvanceSearchActivity search = openSearch(main);
		search.findViewById(R.id.girl).performClick();
		search.findViewById(R.id.llHeight).performClick();
		pick(search, 1);
		// Entry 1 of the height dialog is 155, and it comes from the system config.
		assertEquals("155", text(search, R.id.height));
		search.findViewById(R.id.button).performClick();
		back(main, search);
		waitFor(() -> list.getAdapter().getItemCount() == 2 && shown(list, R.id.user_name).size() == 2);
		// The row order here depends on the sort tab, so the names are compared after sorting.
		assertEquals(Arrays.asList("林小雨", "郑雅琪"), sorted(shown(list, R.id.user_name)));
	}

	/** The search opens with the last filters; a search that finds nobody shows the empty view;
	 *  重置 clears the filters and the whole list comes back without it. */
	@Test
	public void searchKeepsAndResetsFilters() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RecyclerView list = list(main);
		AdvanceSearchActivity search = openSearch(main);
		search.findViewById(R.id.llWorkType).performClick();
		pick(search, 2);
		search.findViewById(R.id.button).performClick();
		back(main, search);
		waitFor(() -> list.getAdapter().getItemCount() == 9); // 兼职

		search = openSearch(main);
		// The reopened search shows the work type set last time.
		assertEquals("兼职", text(search, R.id.workType));
		search.findViewById(R.id.llHeight).performClick();
		pick(search, 3); // no 兼职 drinker is that tall
		search.findViewById(R.id.button).performClick();
		back(main, search);
		final View empty = main.findViewById(R.id.emptyView);
		// The empty view appears when the filter finds no one.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		search = openSearch(main);
		// This is the reset button; it sets the work type back to 不限 before the search is run
		// again.
		search.findViewById(R.id.submit).performClick();
		assertEquals("不限", text(search, R.id.workType));
		search.findViewById(R.id.button).performClick();
		back(main, search);
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		assertEquals(View.GONE, empty.getVisibility());
	}

	/** The city list (with the located city) stores the picked city; the new main screen lists its drinkers,
	 *  also when the city screen is destroyed, as the system does, before the list reply arrives. */
	@Test
	public void choosingACityShowsItsDrinkers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The location shown comes from the coordinates set in located().
		assertEquals("厦门", text(main, R.id.location));
		main.findViewById(R.id.location).performClick();
		// Tapping the location finishes the main screen, which has started the city list.
		assertTrue(main.isFinishing());
		ActivityController<CityListActivity> screen = Robolectric.buildActivity(CityListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		final CityListActivity cities = screen.get();
		final ListView lv = (ListView) cities.findViewById(R.id.listview);
		// The city list has 3 entries, and its button shows the located city.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 && text(cities, R.id.button).equals("厦门市"));
		// Finds the row that shows 福州; if none does, it stays -1 and the click below picks no
		// city.
		int fuzhou = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).contains("福州")) fuzhou = i;
		// 新主屏的请求先经一个扣住回复的中转, 直到城市屏按系统的次序被销毁
		CountDownLatch destroyed = new CountDownLatch(1);
		// Every request from here on goes through the relay, which holds each connection until the
		// latch is released.
		ServerSocket relay = holdingRelay(destroyed);
		System.setProperty("http.proxyPort", String.valueOf(relay.getLocalPort()));
		try {
			lv.performItemClick(null, fuzhou, fuzhou);
			// The chosen city's id is saved as soon as the row is tapped.
			assertEquals("61", SPUtils.get(app(), "city_id", ""));
			assertTrue(cities.isFinishing());
			// This follows the system's order: the old screen is paused, the new main screen
			// starts, and only then is the old one stopped and destroyed. Only after that does the
			// latch release the held reply.
			screen.pause();
			MainActivity next = (MainActivity) startNext();
			screen.stop().destroy();
			destroyed.countDown();
			assertEquals("福州", text(next, R.id.location));
			final RecyclerView list2 = list(next);
			waitFor(() -> list2.getAdapter().getItemCount() == 2 && shown(list2, R.id.user_name).size() == 2);
			assertEquals(Arrays.asList("何明明", "罗芳芳"), sorted(shown(list2, R.id.user_name)));
		} finally {
			// Releasing the latch again does no harm; it frees the held relay threads when an
			// assertion above has failed before the first release.
			destroyed.countDown();
			relay.close();
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// 重建(旋转)后仍只有一个城市列表
		assertEquals(1, Robolectric.buildActivity(CityListActivity.class).setup().recreate().get().getSupportFragmentManager().getFragments().size());
	}

	/** A proxy that passes each connection on to the backend stand-in once released. */
	private static ServerSocket holdingRelay(final CountDownLatch release) throws IOException {
		// The relay listens only on loopback, on a free port, with a backlog of 50.
		final ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			// The accept loop runs until close() makes accept() throw; that ends the daemon
			// quietly.
			while (!relay.isClosed()) {
				final Socket in = relay.accept();
				daemon(() -> {
					// Each connection waits here, in its own thread, until the latch is released,
					// and only then opens its link to server.getPort().
					release.await();
					final Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
					// The reply direction gets its own thread, while the request direction is
					// copied on this one; the two copies run until either side closes.
					daemon(() -> out.getInputStream().transferTo(in.getOutputStream()));
					in.getInputStream().transferTo(out.getOutputStream());
					return null;
				});
			}
			return null;
		});
		return relay;
	}

	private static void daemon(final Callable<?> work) {
		Thread t = new Thread(() -> {
			try {
				work.call();
			} catch (Exception ignored) {
				// the relay or a connection closed
			}
		});
		// The threads are daemons, so a connection still held when the test ends does not keep the
		// JVM running.
		t.setDaemon(true);
		t.start();
	}

	/** A city without drinkers answers ret -38 on the first page: the empty view shows. */
	@Test
	public void cityWithoutDrinkersShowsEmptyView() throws Exception {
		// With city 62 set, the first page answers ret -38, so the list stays empty.
		SPUtils.put(app(), "city", "泉州");
		SPUtils.put(app(), "city_id", "62");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View empty = main.findViewById(R.id.emptyView);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, list(main).getAdapter().getItemCount());
		assertTrue(texts(main.getWindow().getDecorView()).contains("暂无代酒师"));
	}

	private static AdvanceSearchActivity openSearch(MainActivity main) throws Exception {
		main.findViewById(R.id.search).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		// The search screen must be started for result with request code 108, and back() delivers
		// its result to that request.
		assertEquals(108, sent.requestCode);
		final AdvanceSearchActivity search = Robolectric.buildActivity(AdvanceSearchActivity.class, sent.intent).setup().get();
		// The age text and the visible content view show that the config has arrived and the
		// opening animation has finished.
		waitFor(() -> text(search, R.id.age).length() > 0 // 配置已到, 展开动画已完
				&& search.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		return search;
	}

	private static void back(Activity main, Activity search) {
		assertTrue(search.isFinishing());
		Intent result = shadowOf(search).getResultIntent();
		// receiveResult matches the pending request by the intent's component, so the main
		// screen's onActivityResult gets the search's result code and data.
		shadowOf(main).receiveResult(new Intent(main, AdvanceSearchActivity.class), shadowOf(search).getResultCode(), result);
	}

	/** Taps an entry of the open ItemsSelectDialog. */
	private static void pick(AdvanceSearchActivity a, int position) {
		// Idling the main looper lets the dialog fragment attach before it is looked up by the tag
		// "dialog"; the second idle runs what the click posts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment d = a.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView lv = (ListView) d.getView().findViewById(R.id.listview);
		lv.performItemClick(null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void tab(MainActivity main, int i) {
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
		tabs.getTabAt(i).select();
	}

	private static RecyclerView list(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof BookingFragment) return (RecyclerView) f.getView().findViewById(R.id.listview);
		// The list lives in BookingFragment; the test fails at once if no such fragment is
		// attached.
		throw new AssertionError("no BookingFragment");
	}

	/** The texts of one field in the rows laid out, in list order. */
	private static List<String> shown(RecyclerView list, int id) {
		List<String> out = new ArrayList<>();
		for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
			// Rows that are not laid out have no view holder and are skipped, so the returned list
			// can be shorter than the item count.
			RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
			if (h != null && h.itemView.findViewById(id) != null) out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
		}
		return out;
	}

	private static double num(String s) {
		return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
	}

	private static List<String> sorted(List<String> l) {
		// Sorts the given list in place and returns the same list.
		java.util.Collections.sort(l);
		return l;
	}
}
