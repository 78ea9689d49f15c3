/*
 * Drives booking a drinker under Robolectric against the test server. A detail screen is opened
 * with the shop id as an intent extra and a free hour is picked in the "tp" time dialog. The map
 * screen's result is replayed into the caller, the booking button is tapped, and the created order
 * is checked through the server's "order/view" call. Other tests seed clashing orders with
 * "order/create" to check taken hours, the login and resting rules, and a slot lost just before
 * submitting. A last test checks that recreated screens keep one fragment in their container.
 * Hours are compared in the Asia/Shanghai zone.
 */
package cn.xm.djs.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.R;
import cn.xm.djs.bdmap.BaiduMapActivity;
import cn.xm.djs.bean.TimePickItem;
import cn.xm.djs.comment.CommentDetailActivity;
import cn.xm.djs.comment.CommentDetailFragment;
import cn.xm.djs.comment.DjsCommentActivity;
import cn.xm.djs.comment.UserCommentActivity;
import cn.xm.djs.login.LoginActivity;
import cn.xm.djs.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a free time slot and the address, create the order (DjsInfoActivity, and the older InfoActivity → TradeActivity). */
public class BookingTest extends AppTestCase {

	/**
	 * Address the map screen returns without any user input; the detail screen, the trade screen
	 * and the stored order are all compared with it.
	 */
	private static final String ADDR = "福建省厦门市思明区中山路"; // the Baidu stand-in's default fix

	@Test
	public void pickTimeAndAddressThenCreateOrder() throws Exception {
		// The returned uid is the one the order is queried with at the end.
		String uid = freshBuyer();
		final DjsInfoActivity info = open(DjsInfoActivity.class, "uid", "12");
		waitFor(() -> info.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.button).performClick();
		// Submitting with no time chosen must stop at this toast.
		assertEquals("请先选择时间", toast());
		int hour = pickFreeSlot(info.getSupportFragmentManager(), R.id.item3);
		// The time field starts with the picked hour, zero-padded; hour 9 gives "09:00 - ".
		assertTrue(text(info, R.id.time).contains(String.format("%02d:00 - ", hour)));
		// pickAddress takes the next started intent, which at this point must be the map picker's.
		pickAddress(info);
		assertEquals(ADDR, text(info, R.id.location));

		info.findViewById(R.id.button).performClick();
		// The order is created over the network before the confirm screen starts, hence the wait.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		final Activity confirm = startNext();
		assertTrue(confirm instanceof ConfirmOrderActivity);
		waitFor(() -> texts(confirm.getWindow().getDecorView()).contains("服务地址：" + ADDR));
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("预约：杨大鹏"));
		JSONObject order = call("order/view", "order_id", confirm.getIntent().getStringExtra("orderId"), "uid", uid)
				.getJSONObject("order");
		assertEquals("0", order.getString("status"));
		// begin_time is in epoch seconds; read in the Shanghai zone, its hour must equal the one
		// tapped.
		assertEquals(hour, java.time.Instant.ofEpochSecond(order.getLong("begin_time")).atZone(CN).getHour());
	}

	/** The older path: OrderDetailFragment's name row opens InfoActivity(uid); booking goes on in TradeActivity. */
	@Test
	public void olderPathThroughTradeActivityCreatesOrder() throws Exception {
		String uid = freshBuyer();
		final InfoActivity info = open(InfoActivity.class, InfoActivity.UID, "13");
		waitFor(() -> text(info, R.id.name).equals("苏小美"));
		info.findViewById(R.id.button).performClick();
		pickFreeSlot(info.getSupportFragmentManager(), R.id.item4);
		final Activity trade = startNext();
		assertTrue(trade instanceof TradeActivity);
		// Tapping the address field starts the map picker that pickAddress consumes.
		trade.findViewById(R.id.add).performClick();
		pickAddress(trade);
		assertEquals(ADDR, text(trade, R.id.add));
		trade.findViewById(R.id.button).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// getNextStartedActivity pops the intent, so its extras are read without building the
		// confirm screen.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		JSONObject order = call("order/view", "order_id", next.getStringExtra("orderId"), "uid", uid).getJSONObject("order");
		assertEquals(ADDR, order.getString("address"));
		// No remark was typed, so the order carries the default remark text.
		assertEquals("无备注", order.getString("remark"));
	}

	/** A slot that is already booked is shown taken and cannot be picked; a night booking takes its hours on both days. */
	@Test
	public void takenSlotIsNotOffered() throws Exception {
		String other = freshBuyer();
		// Three days ahead at 14:00 Shanghai time, in seconds; the first order covers 14:00 to
		// 18:00.
		long begin = LocalDate.now(CN).plusDays(3).atTime(14, 0).atZone(CN).toEpochSecond();
		assertEquals(0, call("order/create", "buyer_id", other, "shop_id", "14", "begin_time", begin,
				"end_time", begin + 4 * 3600, "address", ADDR).getInt("ret"));
		// Starts 7 h after 14:00, at 21:00, and ends 11 h after it, at 01:00 the next day.
		assertEquals(0, call("order/create", "buyer_id", other, "shop_id", "14", "begin_time", begin + 7 * 3600,
				"end_time", begin + 11 * 3600, "address", ADDR).getInt("ret")); // 21:00 to 01:00
		freshBuyer();
		final DjsInfoActivity info = open(DjsInfoActivity.class, "uid", "14");
		waitFor(() -> info.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.date).performClick();
		// The checks rely on tab item4 being the seeded day and item5 the day after.
		View v = showDay(info.getSupportFragmentManager(), R.id.item4);
		GridView grid = (GridView) v.findViewById(R.id.gridview);
		// Adapter position equals the hour, so positions 14 to 17 are the first order.
		for (int h = 14; h < 18; h++) assertFalse(((TimePickItem) grid.getAdapter().getItem(h)).isAvaliable());
		// Tapping taken hour 15 must leave the result text unset.
		grid.performItemClick(null, 15, 15);
		assertFalse(((TextView) v.findViewById(R.id.result)).getText().toString().startsWith("预约时间"));
		// Hours 18 to 20 stay free; 21 to 23 belong to the night order.
		for (int h = 18; h < 24; h++) assertEquals(h < 21, ((TimePickItem) grid.getAdapter().getItem(h)).isAvaliable());
		showDay(info.getSupportFragmentManager(), R.id.item5); // the next day: only 00:00-01:00 is taken
		for (int h = 0; h < 24; h++) assertEquals(h > 0, ((TimePickItem) grid.getAdapter().getItem(h)).isAvaliable());
		v.findViewById(R.id.button).performClick(); // nothing chosen: the dialog just closes
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** Booking needs a login, and a resting drinker cannot be booked. */
	@Test
	public void bookingButtonRules() throws Exception {
		// With the login flag false, the button leads to LoginActivity instead of the time dialog.
		SPUtils.put(app(), "isLogin", false);
		final DjsInfoActivity info = open(DjsInfoActivity.class, "uid", "12");
		waitFor(() -> info.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		freshBuyer();
		final DjsInfoActivity resting = open(DjsInfoActivity.class, "uid", "6");
		waitFor(() -> resting.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		assertEquals("休息中", text(resting, R.id.button));
		resting.findViewById(R.id.button).performClick();
		assertEquals("该代酒师在休息中，无法预约", toast());
		// No "tp" fragment means the time dialog was never added.
		assertEquals(null, resting.getSupportFragmentManager().findFragmentByTag("tp"));
	}

	/** The slot was booked by someone else before 预约 was tapped: no order, the server's reason, no confirm screen. */
	@Test
	public void slotTakenMeanwhileIsNotOrdered() throws Exception {
		// The first buyer only books the clash; the second one uses the screens.
		String other = freshBuyer();
		freshBuyer();
		final InfoActivity info = open(InfoActivity.class, InfoActivity.UID, "7");
		waitFor(() -> text(info, R.id.name).length() > 0);
		info.findViewById(R.id.button).performClick();
		pickFreeSlot(info.getSupportFragmentManager(), R.id.item5);
		Activity trade = startNext();
		trade.findViewById(R.id.add).performClick();
		pickAddress(trade);
		// The "start" extra is in milliseconds; dividing by 1000 gives the seconds the server
		// expects, so 1,700,000,000,000 becomes 1,700,000,000.
		long begin = trade.getIntent().getLongExtra("start", 0) / 1000;
		// Another buyer takes the same hour before 预约 is tapped.
		assertEquals(0, call("order/create", "buyer_id", other, "shop_id", "7", "begin_time", begin,
				"end_time", begin + 3600, "address", ADDR).getInt("ret"));
		trade.findViewById(R.id.button).performClick();
		// Waiting for either outcome turns a wrongly started screen into a failed assert instead
		// of a timeout.
		waitFor(() -> "该时段已被预约".equals(toast()) || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** Rotation: the booking, payment and comment screens each keep the one fragment they restore. */
	@Test
	public void recreatedScreensKeepOneFragment() throws Exception {
		loginAsBuyer();
		// Each intent carries the extras its screen reads on create.
		Intent[] screens = {new Intent(app(), InfoActivity.class).putExtra(InfoActivity.UID, "9"),
				new Intent(app(), TradeActivity.class).putExtra("id", "9").putExtra("price", "200.00"),
				new Intent(app(), ConfirmOrderActivity.class).putExtra("orderId", "1001"),
				new Intent(app(), DjsCommentActivity.class).putExtra("id", "9").putExtra("score", "4.0"),
				new Intent(app(), CommentDetailActivity.class).putExtra("id", "1005").putExtra("type", CommentDetailFragment.USER),
				new Intent(app(), UserCommentActivity.class).putExtra("id", "1004")};
		StringBuilder counts = new StringBuilder();
		for (Intent i : screens) {
			@SuppressWarnings("unchecked")
			Class<FragmentActivity> c = (Class<FragmentActivity>) Class.forName(i.getComponent().getClassName());
			// recreate() destroys the activity and rebuilds it from saved state; a screen that
			// adds its fragment again on restore would count 2.
			FragmentActivity a = Robolectric.buildActivity(c, i).setup().recreate().get();
			int n = 0;
			// Only fragments placed in the container view are counted.
			for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.container) n++;
			counts.append(c.getSimpleName()).append(' ').append(n).append(", ");
		}
		// One string comparison shows every screen's count in a single failure message.
		assertEquals("InfoActivity 1, TradeActivity 1, ConfirmOrderActivity 1, DjsCommentActivity 1, "
				+ "CommentDetailActivity 1, UserCommentActivity 1, ", counts.toString());
	}

	// ---------------------------------------------------------------- helpers

	public static final ZoneId CN = ZoneId.of("Asia/Shanghai");

	private static <T extends Activity> T open(Class<T> c, String key, String value) {
		return Robolectric.buildActivity(c, new Intent(app(), c).putExtra(key, value)).setup().get();
	}

	/** Shows the given day tab of the open TimePickDialog once its hours have arrived; returns the dialog's view. */
	private static View showDay(final FragmentManager fm, int tab) throws Exception {
		// The dialog's fragment and its view appear asynchronously after the tap that opens it.
		waitFor(() -> fm.findFragmentByTag("tp") != null && fm.findFragmentByTag("tp").getView() != null);
		View v = fm.findFragmentByTag("tp").getView();
		final GridView grid = (GridView) v.findViewById(R.id.gridview);
		// The item click listener is set once the hours are in, so its presence is the ready
		// signal.
		waitFor(() -> grid.getOnItemClickListener() != null);
		// The tab click installs a new adapter for that day; waiting for a different instance
		// shows its hours have loaded.
		final ListAdapter before = grid.getAdapter();
		v.findViewById(tab).performClick();
		waitFor(() -> grid.getAdapter() != before);
		return v;
	}

	/** Taps the first free hour (up to 20:00) of the day tab and confirms; returns that hour. */
	private static int pickFreeSlot(FragmentManager fm, int tab) throws Exception {
		View v = showDay(fm, tab);
		GridView grid = (GridView) v.findViewById(R.id.gridview);
		int h = 0;
		while (!((TimePickItem) grid.getAdapter().getItem(h)).isAvaliable()) h++;
		assertTrue(h <= 20);
		grid.performItemClick(null, h, h);
		// This prefix appears only when the pick is accepted.
		assertTrue(((TextView) v.findViewById(R.id.result)).getText().toString().startsWith("预约时间："));
		// Confirms the pick and closes the dialog.
		v.findViewById(R.id.button).performClick();
		return h;
	}

	/** The map picker the caller started for a result: take the stand-in's fix and hand it back. */
	private static void pickAddress(Activity caller) throws Exception {
		Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), req.getComponent().getClassName());
		final Activity map = Robolectric.buildActivity(BaiduMapActivity.class, req).setup().get();
		// The button enables once the location fix is in.
		waitFor(() -> map.findViewById(R.id.button).isEnabled());
		map.findViewById(R.id.button).performClick();
		assertTrue(map.isFinishing());
		// Activities built apart do not pass results to each other, so the map's result code and
		// intent are delivered to the caller by hand.
		shadowOf(caller).receiveResult(req, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}
}
