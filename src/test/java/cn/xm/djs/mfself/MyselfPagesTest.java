/*
 * Checks the screens reached from the 我的 tab: the profile editor, feedback, inviting friends and
 * the MoreFragment part inside EditMyInfoActivity that clears the cache and logs out. Tests either
 * open MainActivity on its third tab through myselfPage, click a row and take the started activity
 * with startNext, or build an activity directly with Robolectric. Results are read from screen
 * text, toasts, SPUtils preferences and started intents, and, for feedback, from the server's
 * stored rows copied by storedFeedback under the server's lock.
 */
package cn.xm.djs.mfself;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.main.MoreFragment;
import cn.xm.djs.main.MyselfFragment;
import cn.xm.djs.utils.SPUtils;
import drinkserver.DrinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info, feedback, invite friends, settings (log out, cache). */
public class MyselfPagesTest extends AppTestCase {

	@Test
	public void editMyInfoShowsTheProfile() throws Exception {
		loginAsBuyer();
		View me = myselfPage();
		click(me, R.id.top_view);
		final Activity info = startNext();
		assertTrue(info instanceof EditMyInfoActivity);
		// Waits for the mobile line, which appears only once the profile has loaded; the checks
		// below read one snapshot taken after it.
		waitFor(() -> texts(info.getWindow().getDecorView()).contains("手机：" + DrinkServer.BUYER_MOBILE));
		String shown = texts(info.getWindow().getDecorView());
		// Passing shown as the message prints the whole screen text when the match fails.
		assertTrue(shown, shown.contains("个人资料 | 昵称：" + DrinkServer.BUYER_MOBILE));
		// The balance must have exactly two decimals: 余额：¥12.50 matches, 余额：¥12.5 does not.
		assertTrue(shown, shown.matches(".*余额：¥\\d+\\.\\d\\d.*"));
	}

	@Test
	public void feedbackIsStoredByTheBackend() throws Exception {
		loginAsBuyer();
		click(myselfPage(), R.id.feed_back);
		Activity feedback = startNext();
		assertTrue(feedback instanceof FeedbackActivity);
		View v = feedback.getWindow().getDecorView();
		// The contact field comes prefilled with the logged-in buyer's mobile.
		assertEquals(DrinkServer.BUYER_MOBILE, ((EditText) v.findViewById(R.id.tel)).getText().toString());
		// Counted before sending, so the check below can require exactly one new row.
		int before = storedFeedback().size();
		// With the feedback box still empty, the click only toasts.
		click(v, R.id.button); // 空的反馈不发送
		assertEquals("反馈的消息不得为空", toast());
		// nanoTime makes the text unique, so the last stored row can be matched to this run.
		String text = "feedback " + System.nanoTime();
		((EditText) v.findViewById(R.id.feedback)).setText(text);
		click(v, R.id.button);
		waitFor(() -> toast().equals("反馈成功"));
		List<String[]> all = storedFeedback();
		assertEquals(before + 1, all.size());
		String[] last = all.get(all.size() - 1);
		// The first three fields of the row are joined with | so one assertion shows the whole
		// mismatch.
		assertEquals(DrinkServer.BUYER_UID + "|" + DrinkServer.BUYER_MOBILE + "|" + text, last[0] + "|" + last[1] + "|" + last[2]);
	}

	/** Recreated (rotation), 个人资料 (with its 更多资料 part) and 意见反馈 keep one page each. */
	@Test
	public void pagesSurviveRecreation() throws Exception {
		loginAsBuyer();
		// For each activity, setup then recreate must leave exactly one top fragment; two would
		// mean the page was added again after the restore.
		for (Class<? extends FragmentActivity> c : java.util.Arrays.asList(EditMyInfoActivity.class, FeedbackActivity.class))
			assertEquals(c.getSimpleName(), 1, Robolectric.buildActivity(c).setup().recreate().get().getSupportFragmentManager().getFragments().size());
		android.support.v4.app.Fragment info = Robolectric.buildActivity(EditMyInfoActivity.class).setup().recreate().get().getSupportFragmentManager().getFragments().get(0);
		// The profile fragment must hold 更多资料 as its only child fragment after the restore.
		assertEquals(1, info.getChildFragmentManager().getFragments().size()); // 更多资料
	}

	@Test
	public void inviteFriendsOpensTheSmsComposer() throws Exception {
		// No login here: the invite page opens while logged out.
		click(myselfPage(), R.id.invite_friends);
		Activity invite = startNext();
		assertTrue(invite instanceof InviteFriendsActivity);
		click(invite.getWindow().getDecorView(), R.id.button);
		// Read from the application's shadow, which records the next activity the app started.
		Intent sms = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		// sms_body is the extra SMS apps read for the message text.
		assertTrue(sms.getStringExtra("sms_body").contains("代酒师"));
	}

	@Test
	public void settingsClearTheCacheAndLogOut() throws Exception {
		// A 2048-byte file in the cache dir makes the shown cache size nonzero before it is
		// cleared.
		File junk = new File(app().getCacheDir(), "junk");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[2048]);
		}
		loginAsBuyer();
		// An avatar entry is stored so the logout check below can see it removed along with uid
		// and mobile.
		SPUtils.put(app(), "user_avatar", "/face.png");
		FragmentActivity info = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
		// MoreFragment is attached later than setup returns, so its view is read only after
		// waitFor finds it.
		waitFor(() -> find(info, MoreFragment.class) != null);
		View more = find(info, MoreFragment.class).getView();
		final TextView size = (TextView) more.findViewById(R.id.cache_size);
		// The label must be a KB figure that does not start with 0.0, so the 2048 bytes written
		// above must be counted.
		assertTrue(size.getText().toString(), size.getText().toString().matches("[\\d.]+KB") && !size.getText().toString().startsWith("0.0"));
		click(more, R.id.clear_cache);
		// The file is gone at once after the click, while the size label changes later, hence the
		// waitFor for 0K.
		assertFalse(junk.exists());
		waitFor(() -> size.getText().toString().equals("0K"));

		click(more, R.id.button); // 退出登录
		assertEquals("已注销", toast());
		// The default true makes this fail if isLogin was simply removed, so logout must store
		// false.
		assertFalse((Boolean) SPUtils.get(app(), "isLogin", true));
		assertFalse(SPUtils.contains(app(), "uid") || SPUtils.contains(app(), "mobile") || SPUtils.contains(app(), "user_avatar"));
		Intent main = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName()); // 回到已在栈中的主界面
		// CLEAR_TOP brings back the MainActivity already in the task instead of stacking a new
		// one.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	// ------------------------------------------------------------ helpers

	/** The 我的 page of MainActivity (tab three). */
	private static View myselfPage() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.id_indicator_three);
		// Waits for both the fragment and its view, since the fragment can be attached before its
		// view exists.
		waitFor(() -> find(main, MyselfFragment.class) != null && find(main, MyselfFragment.class).getView() != null);
		return find(main, MyselfFragment.class).getView();
	}

	/** The stand-in's feedback rows {uid, way, comment, time}; it offers no accessor for them. */
	@SuppressWarnings("unchecked")
	private static List<String[]> storedFeedback() throws Exception {
		// Copied under the server's lock, so the caller reads a snapshot that later requests to
		// the server cannot change.
		synchronized (server) {
			return new java.util.ArrayList<>((List<String[]>) stored("feedback"));
		}
	}
}
