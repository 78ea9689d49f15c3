/*
 * Drives the 我的 tab of MainActivity into CollectActivity and checks the collected drinkers it
 * lists against the backend reached through AppTestCase helpers. Tests change collections with
 * call("buyer/collect", ...), using status 1 to add and 0 to remove, then pull to refresh and wait
 * for the list text to follow. myCollect switches MainActivity to its third tab, idles the main
 * looper and returns the collect view of the MyselfFragment it finds.
 */
package cn.xm.djs.mfself;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;


import cn.xm.djs.AppTestCase;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.bean.DjsList;
import cn.xm.djs.booking.DjsInfoActivity;
import cn.xm.djs.main.MyselfFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的 → 收藏 lists the collected drinkers; a row opens the drinker. */
public class CollectListTest extends AppTestCase {

	@Test
	public void collectListShowsCollectedDrinkers() throws Exception {
		loginAsBuyer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myCollect(main).performClick();
		final Activity collect = startNext();
		assertTrue(collect instanceof CollectActivity);
		final ListView lv = (ListView) collect.findViewById(R.id.listview);
		// The list fills after startNext returns, so waitFor polls until the seeded name appears
		// before anything is asserted.
		waitFor(() -> texts(collect.getWindow().getDecorView()).contains("陈浩")); // 种子: 收藏了 2 号和 7 号
		assertTrue(texts(collect.getWindow().getDecorView()).contains("吴佳佳"));
		// row stays -1 if 陈浩 is not found, and the click below then targets no drinker.
		int row = -1;
		for (int i = 0; i < lv.getCount(); i++) {
			// getItemAtPosition returns null for the footer, so the null check must come before
			// the cast to DjsList.
			Object item = lv.getItemAtPosition(i); // 最后一行是 footer (null)
			if (item != null && "陈浩".equals(((DjsList) item).getName())) row = i;
		}
		// The view argument can be null here, because only the list's item-click listener is
		// driven, with row as both position and id.
		lv.performItemClick(null, row, row);
		final DjsInfoActivity info = (DjsInfoActivity) startNext();
		waitFor(() -> info.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		assertEquals("陈浩", ((TextView) info.findViewById(R.id.name)).getText().toString());
		// Tag 1 is expected on the collect view of a drinker reached from this list.
		assertEquals(1, info.findViewById(R.id.collect).getTag());
	}

	/** A row that showed a man shows the woman's icon once a pull brings her in his place. */
	@Test
	public void pulledListShowsEachDrinkersGender() throws Exception {
		String uid = freshBuyer();
		// The fresh buyer starts with one collection, shop 2, so the first row holds a man.
		call("buyer/collect", "uid", uid, "shop_id", "2", "status", 1); // 陈浩, 男
		myCollect(Robolectric.buildActivity(MainActivity.class).setup().get()).performClick();
		final Activity collect = startNext();
		final View root = collect.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("陈浩"));
		// Swapping the only collection from shop 2 to shop 7 makes the refresh rebind row 0 for a
		// woman, so a gender icon left from the earlier bind would show there.
		call("buyer/collect", "uid", uid, "shop_id", "2", "status", 0);
		call("buyer/collect", "uid", uid, "shop_id", "7", "status", 1); // 吴佳佳, 女
		pull(root);
		waitFor(() -> texts(root).contains("吴佳佳"));
		// getChildAt(0) is the first laid-out row view, the one that showed 陈浩 before the pull.
		ImageView gender = (ImageView) ((ListView) collect.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.user_gender);
		// Compares the drawable's source resource, so the icon must come from list_item_girl.
		assertEquals(R.drawable.list_item_girl, shadowOf(gender.getDrawable()).getCreatedFromResId());
	}

	/** The collect list needs a login; logged out it only toasts 请先登录. */
	@Test
	public void collectNeedsLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myCollect(main).performClick();
		assertEquals("请先登录", toast());
		// No intent is queued, so the click stopped at the toast.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Rotated, the page is not doubled; refreshed after the last collection is removed (ret -38), it empties; the footer opens nothing. */
	@Test
	public void refreshAfterRemovingAll() throws Exception {
		String uid = freshBuyer();
		call("buyer/collect", "uid", uid, "shop_id", "3", "status", 1);
		// recreate() stands for a rotation; exactly one fragment afterwards means the page was not
		// added a second time.
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().recreate().get();
		assertEquals(1, collect.getSupportFragmentManager().getFragments().size());
		ListView lv = (ListView) collect.findViewById(R.id.listview);
		waitFor(() -> texts(lv).contains("王思琪"));
		// The last adapter position is the footer; clicking it must start nothing.
		lv.performItemClick(null, lv.getCount() - 1, 0); // the footer row
		assertNull(shadowOf(collect).getNextStartedActivity());
		call("buyer/collect", "uid", uid, "shop_id", "3", "status", 0);
		pull(collect.getWindow().getDecorView());
		waitFor(() -> texts(collect.getWindow().getDecorView()).contains("没有数据"));
		assertFalse(texts(lv).contains("王思琪"));
		pullOffline(collect.getWindow().getDecorView());
	}

	private static View myCollect(MainActivity main) {
		main.findViewById(R.id.id_indicator_three).performClick();
		// Idling the main looper lets the tab switch commit its fragments, so MyselfFragment and
		// its view exist before the search below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MyselfFragment) return f.getView().findViewById(R.id.collect);
		throw new AssertionError("no MyselfFragment");
	}
}
