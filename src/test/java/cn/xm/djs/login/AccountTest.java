/*
 * Runs the account screens in Robolectric against the backend that server and api() reach, and
 * checks each outcome in three places: the toast, the SPUtils preferences and the server's own
 * answers. Most tests create an unused mobile with freshMobile or registerFresh, so a number
 * registered by one run is never reused. The private helpers drive the forms: login types and taps
 * and reports whether the screen finished, and smsCode requests a code and reads it from
 * server.lastSms. Some screens are started from an intent taken with startNext, and others are
 * built directly with Robolectric.
 */
package cn.xm.djs.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.main.MyselfFragment;
import cn.xm.djs.mfself.ChangePasswordActivity;
import cn.xm.djs.mfself.EditMyInfoActivity;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.wxapi.WXEntryActivity;
import cn.xm.djs.wxpay.MainLoginTest;
import drinkserver.DrinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register, log in, reset and change the password, WeChat login; and the form mistakes. */
public class AccountTest extends AppTestCase {

	@Test
	public void registerWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.register);
		View page = fragmentView(login, RegisterFragment.class);
		// A number made for this test, so the registration cannot collide with one already on the
		// server.
		String mobile = freshMobile();
		type(page, R.id.nickname, "小雨");
		type(page, R.id.mobile, mobile);
		// The SMS code is requested only after the form has reported the typed number as valid.
		waitFor(() -> toast().equals("手机号有效"));
		type(page, R.id.verity_code, smsCode(page, mobile));
		type(page, R.id.password, "abc12345");
		type(page, R.id.repeat_password, "abc12345");
		page.findViewById(R.id.rb_girl).performClick();
		click(page, R.id.button);
		// A successful registration finishes the login screen, so the test waits for that and then
		// reads the toast.
		waitFor(login::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals(mobile, SPUtils.get(app(), "mobile", ""));
		assertTrue((Boolean) SPUtils.get(app(), "isLogin", false));
		// Logging in on the server with the typed password proves the password was stored, and it
		// returns the uid that the app must have saved.
		JSONObject user = api("authorize/login", "{mobile:'" + mobile + "',password:'abc12345'}");
		String uid = user.getString("uid");
		assertEquals(uid, SPUtils.get(app(), "uid", ""));
		assertEquals("小雨", user.getString("nickname"));
		assertEquals("小雨", SPUtils.get(app(), "nickname", ""));
		assertEquals("0", api("authorize/userdetail", "{uid:'" + uid + "'}").getJSONObject("info").getString("gender")); // 女
	}

	@Test
	public void loginFillsTheMyselfPage() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get().getWindow().getDecorView(), R.id.id_indicator_three);
		View me = fragmentView(c.get(), MyselfFragment.class);
		click(me, R.id.button);
		Activity login = startNext();
		assertTrue(login instanceof LoginActivity);
		assertTrue(login(login, DrinkServer.BUYER_MOBILE, DrinkServer.BUYER_PASSWORD));
		// The test pauses and resumes the main screen after the login screen finishes, then waits
		// for the money field to show the server's balance.
		c.pause().resume();
		final TextView money = (TextView) me.findViewById(R.id.money);
		String account = balance(DrinkServer.BUYER_UID);
		waitFor(() -> money.getText().toString().equals("¥" + account));
		// texts() joins the page's texts with " | ", so the trailing separator makes this match
		// the mobile as a whole field.
		assertTrue(texts(me).contains(DrinkServer.BUYER_MOBILE + " | "));
		assertTrue(texts(me).contains("¥" + account + " | "));
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		// The account is made through the API, so this test covers only the reset screen.
		String mobile = registerFresh("old12345");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.forget_psw);
		Activity forget = startNext();
		assertTrue(forget instanceof ForgetPswActivity);
		View v = forget.getWindow().getDecorView();
		type(v, R.id.mobile_num, mobile);
		type(v, R.id.verify_code, smsCode(v, mobile));
		type(v, R.id.password, "new12345");
		click(v, R.id.button);
		waitFor(forget::isFinishing);
		assertEquals("重置密码成功，请登入", toast());
		// The first login screen is reused, and only the new password may log in.
		assertTrue(login(login, mobile, "new12345"));
		assertEquals(mobile, SPUtils.get(app(), "mobile", ""));
	}

	@Test
	public void weChatLoginRefusedStaysLoggedOut() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.wx_login);
		Activity wx = startNext();
		assertTrue(wx instanceof MainLoginTest);
		// Tapping this view opens WXEntryActivity, which is already finishing when it is taken,
		// after showing the failure toast.
		click(wx.getWindow().getDecorView(), R.id.textView1);
		Activity entry = startNext();
		assertTrue(entry instanceof WXEntryActivity);
		assertTrue(entry.isFinishing());
		assertEquals("微信登入失败", toast());
		assertFalse((Boolean) SPUtils.get(app(), "isLogin", false));
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		String mobile = registerFresh("old12345");
		// Marks the app as logged in with the server's uid, without going through the login
		// screen.
		SPUtils.put(app(), "isLogin", true);
		SPUtils.put(app(), "uid", api("authorize/login", "{mobile:'" + mobile + "',password:'old12345'}").getString("uid"));
		Activity info = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
		click(info.getWindow().getDecorView(), R.id.change_password);
		Activity change = startNext();
		assertTrue(change instanceof ChangePasswordActivity);
		final View v = change.getWindow().getDecorView();
		type(v, R.id.oldPsw, "old12345");
		type(v, R.id.newPsw, "new12345");
		type(v, R.id.newPswRepeat, "new12345");
		click(v, R.id.button);
		waitFor(() -> toast().equals("修改密码成功"));
		// After a successful change, the old-password field is emptied.
		assertEquals("", ((EditText) v.findViewById(R.id.oldPsw)).getText().toString());
		// Clears the flag before the two logins below.
		SPUtils.put(app(), "isLogin", false);
		assertFalse(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, "old12345"));
		assertEquals("手机号或密码错误", toast());
		assertTrue(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, "new12345"));
	}

	@Test
	public void formMistakesAreRefused() throws Exception {
		// 登入: 空密码, 错误密码
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty password is refused with the fill-in toast, and the login screen does not
		// finish.
		assertFalse(login(login, DrinkServer.BUYER_MOBILE, ""));
		assertEquals("请填写手机号和密码", toast());
		assertFalse(login(login, DrinkServer.BUYER_MOBILE, "wrong-password"));
		assertEquals("手机号或密码错误", toast());
		assertFalse((Boolean) SPUtils.get(app(), "isLogin", false));

		// 注册: 验证码错误, 两次密码不一致
		click(login.getWindow().getDecorView(), R.id.register);
		View page = fragmentView(login, RegisterFragment.class);
		String mobile = freshMobile();
		type(page, R.id.mobile, mobile);
		String code = smsCode(page, mobile);
		// Picks a code that surely differs from the real one: when the SMS code is 0000 it types
		// 1111, and otherwise it types 0000.
		type(page, R.id.verity_code, code.equals("0000") ? "1111" : "0000");
		type(page, R.id.password, "abc12345");
		type(page, R.id.repeat_password, "abc12345");
		click(page, R.id.button);
		assertEquals("验证码错误", toast());
		type(page, R.id.verity_code, code);
		type(page, R.id.repeat_password, "abc99999");
		click(page, R.id.button);
		assertEquals("密码不一致", toast());
		// checkmobile must still answer ret 0 for the number after both refused attempts.
		assertEquals(0, api("authorize/checkmobile", "{mobile:'" + mobile + "'}").getInt("ret"));
		// 注册: 发码后改了手机号
		String other = freshMobile();
		type(page, R.id.repeat_password, "abc12345");
		// The code was sent for the first number, so typing another number before submitting must
		// be refused.
		type(page, R.id.mobile, other);
		click(page, R.id.button);
		assertEquals("手机号与验证码不符", toast());
		assertEquals(0, api("authorize/checkmobile", "{mobile:'" + other + "'}").getInt("ret"));

		// 忘记密码: 验证码错误
		View forget = Robolectric.buildActivity(ForgetPswActivity.class).setup().get().getWindow().getDecorView();
		type(forget, R.id.mobile_num, DrinkServer.BUYER_MOBILE);
		code = smsCode(forget, DrinkServer.BUYER_MOBILE);
		type(forget, R.id.verify_code, code.equals("0000") ? "1111" : "0000");
		type(forget, R.id.password, "abc12345");
		click(forget, R.id.button);
		assertEquals("验证码错误", toast());
		// 忘记密码: 发码后改成另一个已注册的手机号
		other = registerFresh("old12345");
		type(forget, R.id.verify_code, code);
		type(forget, R.id.mobile_num, other);
		click(forget, R.id.button);
		assertEquals("手机号与验证码不符", toast());
		// The old password still logs in, so the refused reset left this account as it was.
		assertEquals(0, api("authorize/login", "{mobile:'" + other + "',password:'old12345'}").getInt("ret"));

		// 修改密码: 新密码不一致, 原密码错误(服务器的 msg)
		loginAsBuyer();
		View change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get().getWindow().getDecorView();
		type(change, R.id.oldPsw, "wrong-password");
		type(change, R.id.newPsw, "abc12345");
		type(change, R.id.newPswRepeat, "abc99999");
		click(change, R.id.button);
		assertEquals("新密码不一致", toast());
		type(change, R.id.newPswRepeat, "abc12345");
		click(change, R.id.button);
		// This message comes from the server, so the test waits for it; the mismatch above is
		// caught on the device at once.
		waitFor(() -> toast().equals("原密码错误"));
	}

	// ------------------------------------------------------------ helpers

	/** Fills the login form and taps 登入; true when the screen finished (logged in). */
	private static boolean login(Activity login, String mobile, String password) throws Exception {
		View v = login.getWindow().getDecorView();
		type(v, R.id.mobile, mobile);
		type(v, R.id.password, password);
		// Clears earlier toasts; otherwise the wait below could end on a stale toast before this
		// tap is answered.
		org.robolectric.shadows.ShadowToast.reset();
		click(v, R.id.button);
		// The wait ends on either outcome: the screen finishes on success, or a toast appears on
		// refusal.
		waitFor(() -> login.isFinishing() || !toast().isEmpty());
		return login.isFinishing();
	}

	/** Taps 获取验证码 and reads the code from the SMS the stand-in recorded. */
	private static String smsCode(View page, String mobile) throws Exception {
		// Records the last SMS first, so a code already sent to the same number earlier is not
		// mistaken for the new one.
		final String before = server.lastSms(mobile);
		click(page, R.id.get_verify_code);
		waitFor(() -> server.lastSms(mobile) != null && !server.lastSms(mobile).equals(before));
		// The code is the four digits after "验证码:"; the test fails when the SMS has no such part.
		Matcher m = Pattern.compile("验证码:(\\d{4})").matcher(server.lastSms(mobile));
		assertTrue(m.find());
		return m.group(1);
	}

	private static String freshMobile() {
		// nanoTime/1000 gives microseconds, and % 100000000 keeps their last 8 digits, which %08d
		// pads; for example 1234567 becomes "14701234567", 11 digits in all.
		return "147" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	private static String registerFresh(String password) throws Exception {
		String mobile = freshMobile();
		// Registers directly on the server and requires ret 0.
		assertEquals(0, api("authorize/register", "{mobile:'" + mobile + "',password:'" + password + "',client_type:1}").getInt("ret"));
		return mobile;
	}

	private static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) throws Exception {
		// The fragment is added and its view created after setup, so the helper waits until both
		// exist before returning the view.
		waitFor(() -> find(a, type) != null && find(a, type).getView() != null);
		return find(a, type).getView();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}
}
