/*
 * Drives the 订单 tab of MainActivity, whose OrderViewpagerFragment holds one list page per status
 * tab, from 0 全部 to 3 已结束, each a RecyclerView under a SwipeRefreshLayout. Tests create or change
 * orders with api or call, open the tab with openOrders, switch tabs with select, find pages with
 * page and rows with row by matching text; results are checked on row text, started intents and
 * values read back from the server. The @Config qualifiers give a 360 by 1400 dp screen, and row
 * searches only the rows laid out on it. Comment tests go on through UserCommentActivity and
 * CommentDetailActivity.
 */
package cn.xm.djs.order;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.booking.ConfirmOrderActivity;
import cn.xm.djs.comment.CommentDetailActivity;
import cn.xm.djs.comment.CommentDetailFragment;
import cn.xm.djs.comment.UserCommentActivity;
import cn.xm.djs.main.OrderViewpagerFragment;
import cn.xm.djs.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders by status tab; rating a finished order from its comment button, then its thread. */
@Config(qualifiers = "w360dp-h1400dp")
public class OrderListTest extends AppTestCase {

	@Test
	public void ordersAreListedByStatusTab() throws Exception {
		loginAsBuyer();
		// Noon 30 days ahead in epoch seconds: with 20000 whole days elapsed, begin = 20030 ×
		// 86400 + 43200 = 1730635200.
		long begin = (System.currentTimeMillis() / 86400000 + 30) * 86400 + 12 * 3600;
		JSONObject fresh = api("order/create", "{buyer_id:'10001',shop_id:'13',address:'厦门市思明区',city:'60',begin_time:"
				+ begin + ",end_time:" + (begin + 4 * 3600) + "}");
		String newCode = "订单编号：" + fresh.getString("order_code");
		SPUtils.put(app(), "order_updated", true); // as ConfirmOrderFragment leaves it when the app closes on the pay screen
		MainActivity main = openOrders().get();
		View all = page(main, 0);
		waitFor(() -> texts(all).contains(newCode));
		// The new order's row must end with its status and the pay button's label.
		assertTrue(texts(row(all, newCode)).endsWith("待支付 | 去支付 | "));
		select(main, 2);
		View paid = page(main, 2);
		String code = "订单编号：" + api("order/view", "{order_id:'1003',uid:'10001'}").getJSONObject("order").getString("order_code");
		waitFor(() -> texts(paid).contains(code));
		// Tab 2 shows the 待服务 order and a 待确认 order too.
		assertTrue(texts(row(paid, code)).endsWith("待服务 | ") && texts(paid).contains("待确认"));
		// No unpaid or finished order may appear on tab 2.
		assertFalse(texts(paid).contains("待支付") || texts(paid).contains("已完成") || texts(paid).contains("去支付"));
		select(main, 3);
		View done = page(main, 3);
		waitFor(() -> texts(done).contains("已完成"));
		// Tab 3 holds both refunded and finished orders, including one already rated.
		assertTrue(texts(done).contains("已退款") && texts(done).contains("已完成 | 已评价"));
		assertFalse(texts(done).contains("待支付") || texts(done).contains("待服务"));
		select(main, 1);
		View toPay = page(main, 1);
		waitFor(() -> texts(toPay).contains(newCode));
		assertFalse(texts(toPay).contains("待确认") || texts(toPay).contains("已完成"));
		// 去支付 opens ConfirmOrderActivity with the order's id as the orderId extra.
		row(toPay, newCode).findViewById(R.id.button).performClick();
		Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(fresh.getString("id"), next.getStringExtra("orderId"));
	}

	@Test
	public void commentButtonRatesFinishedOrder() throws Exception {
		loginAsBuyer();
		ActivityController<MainActivity> c = openOrders();
		select(c.get(), 3);
		View done = page(c.get(), 3);
		String code = "订单编号：" + api("order/view", "{order_id:'1004',uid:'10001'}").getJSONObject("order").getString("order_code");
		waitFor(() -> texts(done).contains(code));
		Button comment = (Button) row(done, code).findViewById(R.id.button);
		// The same button reads 评价 before rating and opens the thread afterwards.
		assertEquals("评价", comment.getText().toString());
		comment.performClick();
		Activity a = startNext();
		assertTrue(a instanceof UserCommentActivity);
		((RatingBar) a.findViewById(R.id.rating_bar)).setRating(4);
		((EditText) a.findViewById(R.id.comment)).setText("准时到场，喝得尽兴");
		a.findViewById(R.id.button).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("评价成功", toast());
		// ordergrade 4 shows the server stored the rating, not just the screen.
		assertEquals("4", api("order/view", "{order_id:'1004',uid:'10001'}").getJSONObject("order").getString("ordergrade"));
		// Pausing and resuming brings the main screen back to the front, after which the finished
		// tab must show 已评价.
		c.pause().resume();
		waitFor(() -> texts(row(done, code)).contains("已评价"));
		row(done, code).findViewById(R.id.button).performClick(); // my rating's thread, with a reply box
		// peek leaves the intent queued, so startNext below can still start it.
		Intent thread = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// The thread opens on order 1004 with the USER type.
		assertEquals("1004/" + CommentDetailFragment.USER, thread.getStringExtra("id") + "/" + thread.getIntExtra("type", 0));
		Activity d = startNext();
		assertTrue(d instanceof CommentDetailActivity);
		waitFor(() -> text(d, R.id.score).equals("4"));
		((EditText) d.findViewById(R.id.msg)).setText("下次还约");
		d.findViewById(R.id.send).performClick();
		waitFor(() -> "成功添加评论".equals(toast()));
		// Two reviews on order 1004: the rating and this reply.
		assertEquals(2, api("shop/review", "{order_id:'1004'}").getJSONArray("list").length());
	}

	/** The thread could not load (no network), then a reply is sent: it is taken, and nothing breaks. */
	@Test
	public void replyWhenTheThreadDidNotLoad() throws Exception {
		loginAsBuyer();
		// Saved so the proxy port can be put back.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is down while the thread loads
		final Activity d;
		try {
			d = Robolectric.buildActivity(CommentDetailActivity.class, new Intent(app(), CommentDetailActivity.class)
					.putExtra("id", "1005").putExtra("type", CommentDetailFragment.USER)).setup().get();
			waitFor(() -> "服务器连接不上，请检查你的网络连接".equals(toast()));
		} finally {
			// Restored in finally, so a failed wait does not leave later tests without a network.
			System.setProperty("http.proxyPort", port);
		}
		((EditText) d.findViewById(R.id.msg)).setText("到了吗");
		d.findViewById(R.id.send).performClick();
		waitFor(() -> "成功添加评论".equals(toast()));
		org.json.JSONArray list = api("shop/review", "{order_id:'1005'}").getJSONArray("list");
		// The newest review is last in the list and must be this reply.
		assertEquals("到了吗", list.getJSONObject(list.length() - 1).getString("comment"));
		// A sent reply clears the input box.
		assertEquals("", ((EditText) d.findViewById(R.id.msg)).getText().toString());
	}

	@Test
	public void commentNeedsScoreAndText() throws Exception {
		loginAsBuyer();
		Activity a = Robolectric.buildActivity(UserCommentActivity.class,
				new Intent(app(), UserCommentActivity.class).putExtra("id", "1004")).setup().get();
		a.findViewById(R.id.button).performClick();
		// No score set: the first check stops the submit.
		assertEquals("请设置评分", toast());
		((RatingBar) a.findViewById(R.id.rating_bar)).setRating(3);
		((EditText) a.findViewById(R.id.comment)).setText("   ");
		a.findViewById(R.id.button).performClick();
		// Whitespace-only text counts as no comment, and the screen stays open.
		assertEquals("请输入评价内容", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyViewWhenNoOrders() throws Exception {
		MainActivity main = openOrders().get();
		// Logged out, opening the tab only toasts and leaves the empty view.
		assertEquals("请先登录", toast());
		View all = page(main, 0);
		assertTrue(texts(all).contains("还没有订单 | 去预约"));
		all.findViewById(R.id.order).performClick();
		// Clicking 去预约 here leaves the main pager on item 0.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());

		freshBuyer(); // a new user has no orders
		main = openOrders().get();
		View none = page(main, 0);
		waitFor(() -> texts(none).contains("还没有订单"));
		assertFalse(texts(none).contains("订单编号"));
	}

	/** The 13th order comes with the second page, after the footer, as the last row. */
	@Test
	public void thirteenthOrderLoadsOnScrolling() throws Exception {
		String uid = freshBuyer();
		String first = null;
		// Days 200 to 212 ahead, one order each, so no two of these orders fall on the same day.
		for (int i = 0; i < 13; i++) {
			String code = order(uid, 200 + i).getString("order_code");
			if (first == null) first = code;
		}
		final RecyclerView list = (RecyclerView) page(openOrders().get(), 0).findViewById(R.id.listview);
		// The first page holds 12 orders; the 13th needs a scroll.
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		for (int i = 0; i < 2; i++) {
			// Each pass scrolls to the end and waits until all 13 are loaded and scrolling has
			// stopped, so the last child is the bottom of the full list.
			list.smoothScrollBy(0, 100000);
			waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
		}
		// The first-created order, day 200, is expected as the last row.
		assertTrue(texts(list.getChildAt(list.getChildCount() - 1)).contains(first));
	}

	/** After the main screen is recreated (as after a process restore), entering 订单 refreshes the page shown. */
	@Test
	public void recreatedScreenRefreshesTheShownOrders() throws Exception {
		String uid = freshBuyer();
		String before = order(uid, 230).getString("order_code");
		// The order created below must still show once 订单 is entered again on the recreated
		// screen.
		final MainActivity main = openOrders().recreate().get();
		waitFor(() -> texts(page(main, 0)).contains(before));
		String after = order(uid, 231).getString("order_code");
		// Leaving to tab one and coming back to tab two is what brings the new order in.
		main.findViewById(R.id.id_indicator_one).performClick();
		main.findViewById(R.id.id_indicator_two).performClick();
		waitFor(() -> texts(page(main, 0)).contains(after));
	}

	/** An unpaid order of drinker 14 on a day that far ahead (no other test books it). */
	private static JSONObject order(String uid, int days) throws Exception {
		// Noon on the given day ahead, in epoch seconds, ending four hours later: with 20000 whole
		// days elapsed and days 200, begin = 20200 × 86400 + 43200 = 1745323200.
		long begin = (System.currentTimeMillis() / 86400000 + days) * 86400 + 12 * 3600;
		return call("order/create", "buyer_id", uid, "shop_id", "14", "address", "厦门市思明区", "city", "60",
				"begin_time", begin, "end_time", begin + 4 * 3600);
	}

	/** Pulled logged out, the spinner stops; pulled after the last order is deleted (ret -38), the list empties. */
	@Test
	public void pullToRefresh() throws Exception {
		View out = page(openOrders().get(), 0);
		// Logged out, a pull must not leave the spinner running.
		pull(out);
		assertFalse(((SwipeRefreshLayout) out.findViewById(R.id.swipe_container)).isRefreshing());

		String uid = freshBuyer();
		// Sixty days ahead with shop 15, apart from the other orders these tests create.
		long begin = (System.currentTimeMillis() / 86400000 + 60) * 86400 + 12 * 3600;
		String id = call("order/create", "buyer_id", uid, "shop_id", "15", "address", "福州市鼓楼区",
				"begin_time", begin, "end_time", begin + 4 * 3600).getString("id");
		View all = page(openOrders().get(), 0);
		waitFor(() -> texts(all).contains("订单编号"));
		// order/refundorder with status 1 is what deletes the order here.
		call("order/refundorder", "order_id", id, "uid", uid, "status", 1); // deleted
		pull(all);
		waitFor(() -> texts(all).contains("还没有订单"));
		assertFalse(texts(all).contains("订单编号"));
		pullOffline(all);
	}

	private static ActivityController<MainActivity> openOrders() {
		// The controller is returned rather than the activity, so tests can recreate, pause or
		// resume it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Indicator two opens the 订单 tab.
		c.get().findViewById(R.id.id_indicator_two).performClick();
		return c;
	}

	private static Fragment pager(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof OrderViewpagerFragment) return f;
		throw new AssertionError("no order pager");
	}

	private static void select(MainActivity main, int tab) {
		((TabLayout) pager(main).getView().findViewById(R.id.tabs)).getTabAt(tab).select();
	}

	/** The list page of one status tab (0 全部 .. 3 已结束). */
	private static View page(MainActivity main, int status) {
		// Pages are told apart by the status argument each carries, not by their position in the
		// pager.
		for (Fragment f : pager(main).getChildFragmentManager().getFragments())
			if (f.getArguments().getInt("status") == status) return f.getView();
		throw new AssertionError("no page " + status);
	}

	private static View row(View page, String text) {
		RecyclerView list = (RecyclerView) page.findViewById(R.id.listview);
		// Only laid-out children are searched, so the row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}
}
