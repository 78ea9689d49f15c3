package cn.xm.djs.booking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.R;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.mfself.VoucherActivity;
import cn.xm.djs.order.OrderFinishActivity;
import cn.xm.djs.wxapi.WXPayEntryActivity;
import drinkserver.DrinkServer;

import static cn.xm.djs.booking.BookingTest.CN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay an order in ConfirmOrderActivity (balance, WeChat, Alipay); choose a voucher for it. */
public class PayTest extends AppTestCase {

	@Test
	public void payFromBalance() throws Exception {
		String uid = freshBuyer();
		fund(uid, 1000);
		String id = order(uid, "9", 30); // 200.00
		Activity a = confirm(id).get();
		assertTrue(texts(a.findViewById(R.id.container)).contains("没有可用优惠券"));
		assertEquals("余额支付", text(a, R.id.button));
		a.findViewById(R.id.button).performClick();
		confirmBalanceDialog();
		assertEquals("订单已付款，等待代酒师确认", toast());
		Intent finish = shadowApp().getNextStartedActivity();
		assertEquals(OrderFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals("800.00", balance(uid));
		assertEquals("1", status(uid, id));
	}

	@Test
	public void payByWeChatEndsUnpaid() throws Exception {
		String uid = freshBuyer();
		String id = order(uid, "10", 31);
		ActivityController<ConfirmOrderActivity> c = confirm(id);
		Activity a = c.get();
		assertEquals(android.view.View.GONE, a.findViewById(R.id.llBalance).getVisibility());
		a.findViewById(R.id.llWeixin).performClick();
		a.findViewById(R.id.button).performClick();
		waitFor(() -> shadowApp().peekNextStartedActivity() != null);
		c.pause();
		Activity wx = startNext(); // the WeChat stand-in answers through the app's WXPayEntryActivity
		assertTrue(wx instanceof WXPayEntryActivity && wx.isFinishing());
		assertEquals(-2, GlobalObject.getInstance().getResp().errCode);
		c.resume();
		assertEquals("0", status(uid, id));
		a.findViewById(R.id.button).performClick(); // not left "paying": a new payment can start
		assertNotEquals("正在处理，请不要重复点击", toast());
		waitFor(() -> shadowApp().peekNextStartedActivity() != null);
		assertEquals(WXPayEntryActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payByAlipayEndsUnpaid() throws Exception {
		String uid = freshBuyer();
		String id = order(uid, "11", 32);
		Activity a = confirm(id).get();
		assertTrue(((android.widget.CheckBox) a.findViewById(R.id.cb_alipay)).isChecked());
		a.findViewById(R.id.button).performClick();
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals("0", status(uid, id));
		assertEquals(null, shadowApp().peekNextStartedActivity());
	}

	/** Choose a voucher for the order (here one just redeemed), then pay with it. */
	@Test
	public void chooseVoucherThenPay() throws Exception {
		String uid = freshBuyer();
		fund(uid, 1000);
		String id = order(uid, "9", 33);
		Activity a = confirm(id).get();
		a.findViewById(R.id.llVoucher).performClick();
		Intent req = shadowApp().getNextStartedActivity();
		assertEquals("选择一张优惠券", req.getStringExtra("msg"));
		final VoucherActivity v = Robolectric.buildActivity(VoucherActivity.class, req).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.listview);
		waitFor(() -> v.findViewById(R.id.emptyView).isShown());
		((EditText) v.findViewById(R.id.number)).setText("DJS888");
		v.findViewById(R.id.button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2); // the voucher and the footer
		list.performItemClick(null, 0, 0);
		assertTrue(v.isFinishing());
		shadowOf(a).receiveResult(req, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals("30.00元", text(a, R.id.voucher));
		assertEquals("支付170.0元", text(a, R.id.priceBanalce));

		a.findViewById(R.id.button).performClick();
		confirmBalanceDialog();
		assertEquals("830.00", balance(uid));
		assertEquals("1", status(uid, id));
		assertEquals(-38, call("buyer/ticket", "uid", uid, "status", "1").getInt("ret")); // the voucher is used
	}

	/** Not enough balance: the balance pays its part and the rest goes to Alipay/WeChat. */
	@Test
	public void notEnoughBalanceSplitsThePayment() throws Exception {
		String uid = freshBuyer();
		fund(uid, 50);
		Activity a = confirm(order(uid, "12", 34)).get(); // 500.00
		assertEquals("支付50.0元", text(a, R.id.priceBanalce));
		assertEquals("支付450.0元", text(a, R.id.priceAlipay));
		assertEquals("确认支付", text(a, R.id.button));
	}

	/** The pay-before check: an order that is no longer payable is refused before any payment. */
	@Test
	public void payBeforeCheckRefusesStaleOrder() throws Exception {
		String uid = freshBuyer();
		fund(uid, 1000);
		String id = order(uid, "13", 35);
		Activity a = confirm(id).get();
		call("order/refundorder", "order_id", id, "status", 1, "uid", uid, "type", 0); // deleted meanwhile
		a.findViewById(R.id.button).performClick();
		waitFor(() -> "订单已失效，无法支付，请重新下单".equals(toast()));
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog));
		assertEquals("1000.00", balance(uid));
		a.findViewById(R.id.button).performClick();
		assertNotEquals("正在处理，请不要重复点击", toast());
	}

	/** The first voucher lets the balance pay; a smaller one picked after it leaves a rest for Alipay/WeChat. */
	@Test
	public void smallerVoucherLeavesTheRestToPay() throws Exception {
		String uid = freshBuyer();
		fund(uid, 180);
		voucher(uid, "30.00");
		voucher(uid, "10.00");
		Activity a = confirm(order(uid, "9", 36)).get(); // 200.00
		assertEquals("余额支付", text(a, R.id.button));
		a.findViewById(R.id.llVoucher).performClick();
		Intent req = shadowApp().getNextStartedActivity();
		final VoucherActivity v = Robolectric.buildActivity(VoucherActivity.class, req).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 3); // two vouchers and the footer
		list.performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(req, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals("10.00元", text(a, R.id.voucher));
		assertEquals("确认支付", text(a, R.id.button));
		assertTrue(a.findViewById(R.id.llAlipay).isShown());
		assertEquals("支付10.0元", text(a, R.id.priceAlipay));
		a.findViewById(R.id.button).performClick();
		waitFor(() -> "支付失败".equals(toast())); // the Alipay stand-in answers unpaid
		assertEquals("180.00", balance(uid));
	}

	/** Pay tapped before the order, balance and vouchers are shown does nothing. */
	@Test
	public void payTappedBeforeTheOrderShowsDoesNothing() throws Exception {
		String uid = freshBuyer();
		String id = order(uid, "10", 36);
		ActivityController<ConfirmOrderActivity> c;
		synchronized (server) { // the replies wait until the tap is done
			c = Robolectric.buildActivity(ConfirmOrderActivity.class,
					new Intent(app(), ConfirmOrderActivity.class).putExtra("orderId", id)).setup();
			c.get().findViewById(R.id.button).performClick();
		}
		final Activity a = c.get();
		waitFor(() -> texts(a.findViewById(R.id.container)).contains("预约："));
		a.findViewById(R.id.button).performClick(); // now it pays (300.00, no balance: Alipay)
		waitFor(() -> "支付失败".equals(toast()));
	}

	/** The balance was spent elsewhere after the screen showed: the refused payment is not shown as paid. */
	@Test
	public void refusedBalancePaymentIsNotShownPaid() throws Exception {
		String uid = freshBuyer();
		fund(uid, 300);
		String id = order(uid, "9", 37); // 200.00
		Activity a = confirm(id).get();
		assertEquals(0, call("order/pay", "id", order(uid, "9", 38), "uid", uid, "pay_type", 0).getInt("ret"));
		a.findViewById(R.id.button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !toast().startsWith("支付的金额是"));
		assertEquals("余额不足", toast());
		assertEquals(null, shadowApp().peekNextStartedActivity());
		assertEquals("0", status(uid, id));
	}

	// ---------------------------------------------------------------- helpers

	private static ShadowApplication shadowApp() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** An unpaid order of the buyer, 10:00-14:00 on the given day from now (a day of its own per test). */
	private static String order(String uid, String shop, int day) throws Exception {
		long begin = LocalDate.now(CN).plusDays(day).atTime(10, 0).atZone(CN).toEpochSecond();
		return call("order/create", "buyer_id", uid, "shop_id", shop, "begin_time", begin, "end_time", begin + 4 * 3600,
				"address", "厦门市思明区软件园二期").getString("id");
	}

	private static void fund(String uid, int amount) throws Exception {
		org.json.JSONObject r = call("buyer/recharge", "uid", uid, "amount", amount, "pay_type", 2);
		assertEquals(0, call("buyer/uprecharge", "id", r.getString("id"), "token", r.getString("token")).getInt("ret"));
	}

	/** Gives the buyer a usable voucher (the stand-in hands them out only by code, each code once). */
	private static void voucher(String uid, String amount) throws Exception {
		synchronized (server) {
			Field f = DrinkServer.class.getDeclaredField("db");
			f.setAccessible(true);
			Object db = f.get(server);
			Method add = db.getClass().getDeclaredMethod("addTicket", String.class, String.class, String.class,
					int.class, long.class, long.class);
			add.setAccessible(true);
			long now = System.currentTimeMillis() / 1000;
			add.invoke(db, "T" + now + amount, uid, amount, 1, now - 60, now + 86400);
		}
	}

	private static String status(String uid, String id) throws Exception {
		return call("order/view", "order_id", id, "uid", uid).getJSONObject("order").getString("status");
	}

	/** ConfirmOrderActivity as the booking and the order list start it, once order, balance and vouchers are shown. */
	private static ActivityController<ConfirmOrderActivity> confirm(String orderId) throws Exception {
		final ActivityController<ConfirmOrderActivity> c = Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("orderId", orderId)).setup();
		waitFor(() -> texts(c.get().findViewById(R.id.container)).contains("预约："));
		return c;
	}

	/** Answers "确定使用余额支付！" with 确定 and waits for the payment to go through. */
	private static void confirmBalanceDialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowApp().peekNextStartedActivity() != null);
	}
}
