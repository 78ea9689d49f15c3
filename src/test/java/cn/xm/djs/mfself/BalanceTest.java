/*
 * Checks the account summary on the 我的 tab, the funds and recharge screens, and the bill list and
 * bill detail, by comparing what the screens show with the API's answers for the seeded buyer. The
 * two recharge tests end in a refused payment and then check, with assertUnpaidRecharge, that the
 * newest bill is an unpaid recharge and that the balance has not changed. The logged-out cases run
 * before any login, and freshBuyer gives an account with no money, vouchers or bills. next() and
 * startNext() follow the screen each tap opens.
 */
package cn.xm.djs.mfself;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.login.LoginActivity;
import cn.xm.djs.main.MyselfFragment;
import cn.xm.djs.order.BillDetailActivity;
import cn.xm.djs.order.BillListActivity;
import cn.xm.djs.utils.Utils;
import drinkserver.DrinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account summary on 我的, the balance and recharge (ending unpaid), and the bills. */
public class BalanceTest extends AppTestCase {

	@Test
	public void myTabShowsBalanceAndVoucherCount() throws Exception {
		loginAsBuyer();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View me = myTab(c);
		ImageView avatar = (ImageView) me.findViewById(R.id.avator);
		// The first drawable is kept so the test can tell when the buyer's photo has replaced it,
		// and later that logging out brings back an image of the same width.
		Drawable initial = avatar.getDrawable();
		String money = "¥" + balance(DrinkServer.BUYER_UID);
		waitFor(() -> texts(me).contains(money) && avatar.getDrawable() != initial); // the seeded buyer's photo
		Drawable photo = avatar.getDrawable();
		assertTrue(texts(me).contains(DrinkServer.BUYER_MOBILE));
		// The voucher count shown on the tab must equal the count the server returns for the
		// status-'1' list.
		String count = api("buyer/ticket", "{cur_page:1,page_size:12,uid:'10001',status:'1'}").getString("count");
		waitFor(() -> count.equals(((TextView) me.findViewById(R.id.voucherCount)).getText().toString()));
		Utils.logOut(app()); // 退出登录, back to this page
		// After logging out the tab is paused and resumed; it then shows no voucher count.
		c.pause().resume();
		assertEquals("", ((TextView) me.findViewById(R.id.voucherCount)).getText().toString());
		assertTrue(avatar.getDrawable() != photo && avatar.getDrawable().getIntrinsicWidth() == initial.getIntrinsicWidth());
	}

	@Test
	public void myTabRules() throws Exception {
		View me = myTab(Robolectric.buildActivity(MainActivity.class).setup()); // logged out
		assertTrue(texts(me).contains("登入/注销 | 登录"));
		// When logged out, the tab shows the login text and hides the money field.
		assertFalse(me.findViewById(R.id.money).isShown());
		me.findViewById(R.id.my_funds).performClick();
		assertEquals("请先登录", toast());
		// The funds entry only shows a toast when logged out; no screen is started.
		assertNull(next());
		me.findViewById(R.id.button).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		freshBuyer(); // a new user: no money, no vouchers (ret -38)
		View fresh = myTab(Robolectric.buildActivity(MainActivity.class).setup());
		waitFor(() -> texts(fresh).contains("¥0.00") && texts(fresh).contains("0张"));
		// For a logged-in user the login button is hidden.
		assertFalse(fresh.findViewById(R.id.button).isShown());
	}

	@Test
	public void rechargeByAlipayEndsUnpaid() throws Exception {
		loginAsBuyer();
		String before = balance(DrinkServer.BUYER_UID);
		View me = myTab(Robolectric.buildActivity(MainActivity.class).setup());
		me.findViewById(R.id.my_funds).performClick();
		Activity funds = startNext();
		assertTrue(funds instanceof FundsActivity);
		TextView fund = (TextView) funds.findViewById(R.id.fund);
		waitFor(() -> fund.isShown());
		// The funds screen shows the balance through ",###.##"; for example 1234.5 shows as
		// "1,234.5元" and 1000.00 as "1,000元".
		assertEquals(new DecimalFormat(",###.##").format(Double.parseDouble(before)) + "元", fund.getText().toString());
		funds.findViewById(R.id.prepay).performClick();
		Activity prepay = startNext();
		assertTrue(prepay instanceof PrepayActivity);
		assertTrue(texts(prepay.getWindow().getDecorView()).contains(DrinkServer.BUYER_MOBILE));
		// This choice makes a recharge of 300.00 with pay type 2, as checked below.
		prepay.findViewById(R.id.tap2).performClick();
		prepay.findViewById(R.id.button).performClick();
		waitFor(() -> "支付失败".equals(toast()));
		assertUnpaidRecharge(before, "300.00", "2");
	}

	@Test
	public void rechargeByWeChatEndsUnpaid() throws Exception {
		loginAsBuyer();
		String before = balance(DrinkServer.BUYER_UID);
		ActivityController<PrepayActivity> c = Robolectric.buildActivity(PrepayActivity.class).setup();
		((CheckBox) c.get().findViewById(R.id.cb_weixin)).setChecked(true);
		assertFalse(((CheckBox) c.get().findViewById(R.id.cb_alipay)).isChecked());
		c.get().findViewById(R.id.button).performClick();
		// The test waits for the toast that shows the first tap is being handled.
		waitFor(() -> "正在转跳微信支付，请稍后…".equals(toast()));
		c.get().findViewById(R.id.button).performClick();
		// A second tap while a payment is running is refused.
		assertEquals("正在处理，请不要重复点击", toast());
		Activity wx = startNext(); // the WeChat stand-in answers cancelled
		assertTrue(wx.isFinishing());
		assertEquals(-2, GlobalObject.getInstance().getResp().errCode);
		// The resume reads errCode -2 from the shared GlobalObject; the test then clears that
		// response.
		c.pause().resume(); // errCode -2: PrepayFragment only leaves its paying state
		GlobalObject.getInstance().setResp(null);
		assertUnpaidRecharge(before, "100.00", "1");
	}

	@Test
	public void billListOpensBillDetail() throws Exception {
		loginAsBuyer();
		// A unique trade number, so the detail check below can find this bill only.
		String trade = "djs_test_" + System.nanoTime(); // an unpaid recharge is the newest bill
		api("buyer/recharge", "{uid:'10001',amount:50,pay_type:1,trade_no_code:'" + trade + "'}");
		Activity list = Robolectric.buildActivity(BillListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() > 1);
		// The newest row is the 50.00 recharge marked as failed; the regex allows any time.
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).matches("用户充值 \\| \\+50\\.00 \\| .+ \\| 交易失败 \\| "));
		// The last row is the list's footer, and tapping it starts nothing.
		lv.performItemClick(null, lv.getCount() - 1, 0); // the footer row opens nothing
		assertNull(next());
		pullOffline(list.getWindow().getDecorView());
		lv.performItemClick(null, 0, 0);
		Activity detail = startNext();
		assertTrue(detail instanceof BillDetailActivity);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(trade));
		String t = texts(detail.getWindow().getDecorView());
		assertTrue(t, t.contains("+50.00 | 类型 | 用户充值 | 状态 | 交易失败 | 支付方式 | 微信支付 | "));
	}

	@Test
	public void billRules() throws Exception {
		Activity list = Robolectric.buildActivity(BillListActivity.class).setup().get(); // logged out: nothing asked
		assertTrue(texts(list.getWindow().getDecorView()).contains("没有账单记录"));

		freshBuyer(); // a new user has no bills
		Activity none = Robolectric.buildActivity(BillListActivity.class).setup().get();
		waitFor(() -> texts(none.getWindow().getDecorView()).contains("没有账单记录"));

		loginAsBuyer(); // a payment is shown negative, without "+"
		JSONObject pay = null;
		// Reads the bill list page by page until it finds the first bill of type "1".
		for (int p = 1; pay == null; p++)
			for (int i = 0; i < 12 && pay == null; i++) {
				JSONObject b = api("buyer/rechargelist", "{cur_page:" + p + ",page_size:12,uid:'10001'}").getJSONArray("list").getJSONObject(i);
				if ("1".equals(b.getString("type"))) pay = b;
			}
		final Activity detail = Robolectric.buildActivity(BillDetailActivity.class,
				new android.content.Intent(app(), BillDetailActivity.class).putExtra("id", pay.getString("id"))).setup().get();
		String amount = pay.getString("amount");
		// The detail must start with the amount as the server gives it, then the type, the status
		// and the balance as the payment method.
		waitFor(() -> texts(detail.getWindow().getDecorView()).startsWith("账单明细 | " + amount + " | 类型 | 付款 | 状态 | 交易成功 | 支付方式 | 余额"));
		// The amount already starts with "-", so the screen adds no "+".
		assertTrue(amount.startsWith("-"));
	}

	/** Recreated (rotation), 资金账户, 账户充值, 我的账单 and 账单明细 keep one page each. */
	@Test
	public void screensSurviveRecreation() throws Exception {
		loginAsBuyer();
		for (Class<? extends FragmentActivity> c : java.util.Arrays.asList(FundsActivity.class, PrepayActivity.class, BillListActivity.class, BillDetailActivity.class))
			assertEquals(c.getSimpleName(), 1, Robolectric.buildActivity(c, new android.content.Intent(app(), c).putExtra("id", "1"))
					.setup().recreate().get().getSupportFragmentManager().getFragments().size());
	}

	private static void assertUnpaidRecharge(String balanceBefore, String amount, String payType) throws Exception {
		JSONObject bill = api("buyer/rechargelist", "{cur_page:1,page_size:12,uid:'10001'}").getJSONArray("list").getJSONObject(0);
		// The newest bill is joined into one string; for example, the recharge by tap2 must read
		// "300.00/2/0/2".
		assertEquals(amount + "/2/0/" + payType, bill.getString("amount") + "/" + bill.getString("type") + "/"
				+ bill.getString("status") + "/" + bill.getString("pay_type"));
		// A refused payment leaves the balance as it was.
		assertEquals(balanceBefore, balance(DrinkServer.BUYER_UID));
		assertNull(next()); // no 充值成功 return to FundsActivity
	}

	private static View myTab(ActivityController<MainActivity> c) {
		// Selects the third indicator, then returns the view of the MyselfFragment attached to the
		// screen.
		c.get().findViewById(R.id.id_indicator_three).performClick();
		for (Fragment f : c.get().getSupportFragmentManager().getFragments())
			if (f instanceof MyselfFragment) return f.getView();
		throw new AssertionError("no 我的 tab");
	}

	private static android.content.Intent next() {
		// Each call takes the next started intent off the queue and returns null when there is
		// none, so one check uses it up.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
