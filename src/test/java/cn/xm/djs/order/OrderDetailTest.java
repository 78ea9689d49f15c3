/*
 * Exercises OrderDetailActivity against seeded orders of buyer 10001 and orders made by newOrder.
 * It covers the consume-code dialog and dial intent, deleting an unpaid order, the refund dialog
 * and its reason check, the controls each status shows, and OrderFinishActivity and
 * OrderDetailActivity across recreation. open builds the activity for an order id and waits for
 * rootView to become visible; view and api read the order back from the server so screen results
 * can be compared with stored ones. Dialog fragments are looked up by the tags code and refund
 * among the container fragment's children, after the main looper is idled.
 */
package cn.xm.djs.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.R;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order detail (consume code, call the drinker, delete an unpaid order) and the refund. */
public class OrderDetailTest extends AppTestCase {

	/**
	 * Day offset added by newOrder, so each order made in one run starts on a later day than the
	 * one before.
	 */
	private static int seq;

	@Test
	public void serviceOrderShowsCodeAndCallsDrinker() throws Exception {
		loginAsBuyer();
		// Read first so the shown code and phone number can be compared with what the server holds
		// for order 1003.
		JSONObject order = view("1003");
		OrderDetailActivity a = open("1003");
		assertEquals("待服务", text(a, R.id.status));
		a.findViewById(R.id.button).performClick();
		// Idling lets the dialog fragment's transaction commit before it is looked up by tag.
		shadowIdle();
		Fragment code = fragment(a).getChildFragmentManager().findFragmentByTag("code");
		assertEquals(order.getString("server_code"), ((android.widget.TextView) code.getView().findViewById(R.id.code)).getText().toString());
		((DialogFragment) code).dismiss();
		a.findViewById(R.id.callDjs).performClick();
		// The dial intent is taken from the application's record of started activities.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:" + order.getString("shopmobile")), dial.getData());
	}

	@Test
	public void unpaidOrderIsDeleted() throws Exception {
		loginAsBuyer();
		// A new order is deleted so the seeded orders read by other tests stay as they are.
		String id = newOrder();
		OrderDetailActivity a = open(id);
		assertEquals("待支付", text(a, R.id.status));
		assertEquals("删除订单", text(a, R.id.button));
		a.findViewById(R.id.button).performClick();
		// Delete asks for confirmation first; getLatestDialog is the AlertDialog it just showed.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已删除".equals(text(a, R.id.status)));
		assertEquals("成功删除该订单", toast());
		// The delete must leave order_updated set to true.
		assertTrue((Boolean) SPUtils.get(app(), "order_updated", false));
		// The server answers ret -1 for the deleted order.
		assertEquals(-1, api("order/view", "{order_id:'" + id + "',uid:'10001'}").getInt("ret"));
	}

	/** A 待服务 order is refunded; the refreshed screen drops its 消费码 and 联系代酒师. */
	@Test
	public void paidOrderIsRefunded() throws Exception {
		loginAsBuyer();
		String id = newOrder();
		// After payment the order is only paid; the stored status field is then set to 2 by
		// reflection to reach the 待服务 state checked below.
		api("order/pay", "{id:'" + id + "',uid:'10001',pay_type:0}");
		synchronized (server) { // the drinker takes it (the stand-in has no drinker's side)
			Object o = ((Map<?, ?>) stored("orders")).get(id);
			Field status = o.getClass().getDeclaredField("status");
			status.setAccessible(true);
			status.setInt(o, 2);
		}
		OrderDetailActivity a = open(id);
		assertEquals("待服务", text(a, R.id.status));
		assertTrue(a.findViewById(R.id.callDjs).isShown());
		Dialog refund = refundDialog(a);
		// A preset reason is chosen, so no text has to be typed.
		refund.findViewById(R.id.radioOne).performClick();
		refund.findViewById(R.id.confirm).performClick();
		waitFor(() -> "已退款".equals(text(a, R.id.status)));
		assertEquals("成功申请退款", toast());
		assertFalse(refund.isShowing());
		assertFalse(a.findViewById(R.id.button).isShown() || a.findViewById(R.id.callDjs).isShown());
		// Stored status 5 is what the server keeps for the refunded order.
		assertEquals("5", view(id).getString("status"));
	}

	@Test
	public void refundNeedsAReason() throws Exception {
		loginAsBuyer();
		// Order 1002 is paid, and this test must leave it paid, as its last line checks.
		OrderDetailActivity a = open("1002");
		Dialog refund = refundDialog(a);
		// With no reason chosen, confirm only toasts.
		refund.findViewById(R.id.confirm).performClick();
		assertEquals("请选择或填写理由", toast());
		refund.findViewById(R.id.radioTwo).performClick();
		refund.findViewById(R.id.radioFour).performClick(); // 其他原因: the reason must be typed
		((EditText) refund.findViewById(R.id.content)).setText("  ");
		// Reset so the toast read next comes from this second click, not the identical earlier
		// one.
		org.robolectric.shadows.ShadowToast.reset();
		refund.findViewById(R.id.confirm).performClick();
		assertEquals("请选择或填写理由", toast());
		assertTrue(refund.isShowing());
		// Status still 1 shows no refund reached the server.
		assertEquals("1", view("1002").getString("status"));
	}

	@Test
	public void buttonsFollowStatus() throws Exception {
		loginAsBuyer();
		// judge is the control refundDialog clicks to open the refund dialog.
		OrderDetailActivity a = open("1002"); // 已付款: refund only
		assertTrue(a.findViewById(R.id.judge).isShown());
		assertFalse(a.findViewById(R.id.button).isShown() || a.findViewById(R.id.callDjs).isShown());
		a = open("1005"); // 已完成 and rated: my grade, no buttons
		assertEquals("已完成", text(a, R.id.status));
		// rating shows the grade 5 stored for order 1005.
		assertEquals("5", text(a, R.id.rating));
		assertFalse(a.findViewById(R.id.judge).isShown() || a.findViewById(R.id.button).isShown());
		a = open("1006"); // 已退款: no buttons, no grade
		assertEquals("已退款", text(a, R.id.status));
		assertFalse(a.findViewById(R.id.judge).isShown() || a.findViewById(R.id.order_grade).isShown());
	}

	/** Recreated (rotation), 支付成功 and its 查看订单 screen keep one fragment each; GlobalObject holds the shown one. */
	@Test
	public void screensSurviveRecreation() throws Exception {
		loginAsBuyer();
		// OrderFinishActivity gets the order id and its order_code as extras.
		ActivityController<OrderFinishActivity> fin = Robolectric.buildActivity(OrderFinishActivity.class, new Intent(app(),
				OrderFinishActivity.class).putExtra("id", "1002").putExtra("order", view("1002").getString("order_code"))).setup();
		fin.recreate();
		assertEquals(1, fin.get().getSupportFragmentManager().getFragments().size());
		// The 查看订单 click queues an intent, which is replayed into a controller so the detail
		// screen can be recreated too.
		fin.get().findViewById(R.id.order).performClick();
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		c.recreate();
		waitFor(() -> c.get().findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		// GlobalObject must point at the fragment now shown, not at the one destroyed by recreate.
		assertSame(fragment(c.get()), GlobalObject.getInstance().getOrderDetailFragment());
	}

	private static OrderDetailActivity open(String id) throws Exception {
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(app(), OrderDetailActivity.class).putExtra("id", id)).setup().get();
		// The root view turns visible once the order has loaded, so callers can read fields
		// straight away.
		waitFor(() -> a.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		return a;
	}

	private static Fragment fragment(OrderDetailActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static Dialog refundDialog(OrderDetailActivity a) {
		a.findViewById(R.id.judge).performClick();
		shadowIdle();
		// getDialog gives the dialog the refund fragment shows, so its views can be searched
		// directly.
		return ((DialogFragment) fragment(a).getChildFragmentManager().findFragmentByTag("refund")).getDialog();
	}

	private static void shadowIdle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static JSONObject view(String id) throws Exception {
		// Always asks as buyer 10001, the buyer these orders belong to.
		return api("order/view", "{order_id:'" + id + "',uid:'10001'}").getJSONObject("order");
	}

	/** A new unpaid order of the seeded buyer with drinker 14, some weeks ahead. */
	private static String newOrder() throws Exception {
		// Whole days since the epoch, plus 30 and seq, times 86400 seconds, plus 12 hours: with
		// 20000 days elapsed and seq 0, begin = 20030 × 86400 + 43200 = 1730635200, and end is
		// 14400 seconds later.
		long begin = (System.currentTimeMillis() / 86400000 + 30 + seq++) * 86400 + 12 * 3600;
		return api("order/create", "{buyer_id:'10001',shop_id:'14',address:'厦门市思明区',city:'60',begin_time:"
				+ begin + ",end_time:" + (begin + 4 * 3600) + "}").getString("id");
	}
}
