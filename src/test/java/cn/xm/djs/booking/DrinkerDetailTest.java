package cn.xm.djs.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.R;
import cn.xm.djs.bdmap.AreaMapActivity;
import cn.xm.djs.comment.CommentDetailActivity;
import cn.xm.djs.comment.CommentDetailFragment;
import cn.xm.djs.comment.DjsCommentActivity;
import cn.xm.djs.common.PhotoViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A drinker's details, photos, service area, collecting and comments. */
public class DrinkerDetailTest extends AppTestCase {

	/** 许子豪 (shop 10) with the config mapped sizes, price flowers, rating, area and three photos. */
	@Test
	public void detailShowsTheDrinker() throws Exception {
		DjsInfoActivity a = open("10");
		assertEquals("许子豪", text(a, R.id.name));
		assertEquals("年轻有活力，会玩各种酒桌游戏", text(a, R.id.description));
		assertEquals("3.0", text(a, R.id.rating));
		assertEquals("黄酒、红酒", text(a, R.id.good_at));
		assertEquals("170cm", text(a, R.id.height));
		assertEquals("70kg", text(a, R.id.weight));
		assertEquals("全职", text(a, R.id.workType));
		assertEquals("厦门市同安区4公里以内", text(a, R.id.area));
		assertEquals("立即预约", text(a, R.id.button));
		assertEquals(R.drawable.list_item_boy, shadowOf(((ImageView) a.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
		ViewGroup price = (ViewGroup) a.findViewById(R.id.price);
		int flowers = 0;
		for (int i = 0; i < price.getChildCount(); i++) if (price.getChildAt(i) instanceof ImageView) flowers++;
		assertEquals(3, flowers); // 300 元
		assertEquals(3, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	/** The second grid photo opens the viewer on that photo, which loads from the server. */
	@Test
	public void gridPhotoOpensTheViewer() throws Exception {
		DjsInfoActivity a = open("10");
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		final PhotoViewActivity p = (PhotoViewActivity) startNext();
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		android.support.v4.app.Fragment page = p.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		final NetworkImageView img = (NetworkImageView) page.getView().findViewById(R.id.image);
		assertTrue(img.getImageURL().endsWith("/upload/album/10_2.png"));
		waitFor(() -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);
	}

	/** 查看地图 shows the service range around the drinker's location. */
	@Test
	public void showMapOpensTheServiceArea() throws Exception {
		DjsInfoActivity a = open("10");
		a.findViewById(R.id.show_map).performClick();
		Activity map = startNext();
		assertTrue(map instanceof AreaMapActivity);
		String shown = texts(map.getWindow().getDecorView());
		assertTrue(shown, shown.contains("服务范围：4公里以内") && shown.contains("118.1440") && shown.contains("24.4660"));
	}

	/** The heart collects and uncollects; a fresh detail screen shows the stored state. */
	@Test
	public void collectAndUncollect() throws Exception {
		loginAsBuyer();
		DjsInfoActivity a = open("11");
		final boolean was = collected(a);
		a.findViewById(R.id.collect).performClick();
		waitFor(() -> toast().equals(was ? "取消收藏" : "收藏成功"));
		a = open("11");
		assertEquals(!was, collected(a));
		a.findViewById(R.id.collect).performClick();
		waitFor(() -> toast().equals(was ? "收藏成功" : "取消收藏"));
		assertEquals(was, collected(open("11")));
	}

	/** 查看评价 lists 郑雅琪's three comments; the newest opens its thread (no reply box for a drinker's page). */
	@Test
	public void commentsAndThread() throws Exception {
		DjsInfoActivity a = open("9");
		a.findViewById(R.id.comment).performClick();
		final DjsCommentActivity c = (DjsCommentActivity) startNext();
		assertEquals("郑雅琪的评价", text(c, R.id.actionbar_title));
		final ListView lv = (ListView) c.findViewById(R.id.listview);
		waitFor(() -> text(c, R.id.count).equals("3人评价") && lv.getAdapter().getCount() == 3);
		assertEquals("4.0分", text(c, R.id.score));
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("态度很好，下次还约"));
		lv.performItemClick(null, 0, 0);
		Intent sent = shadowOf(c).peekNextStartedActivity();
		assertEquals(CommentDetailFragment.DJS, sent.getIntExtra("type", 0));
		final CommentDetailActivity d = (CommentDetailActivity) startNext();
		final ListView thread = (ListView) d.findViewById(R.id.listview);
		waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 2);
		assertEquals("5", text(d, R.id.score));
		assertTrue(texts(thread.getAdapter().getView(1, null, thread)).contains("谢谢支持，期待再次合作！"));
		assertEquals(View.GONE, d.findViewById(R.id.bottom).getVisibility());
	}

	/** A drinker without a grade shows 无评价, and 查看评价 only toasts 暂无评价. */
	@Test
	public void unratedDrinkerHasNoComments() throws Exception {
		DjsInfoActivity a = open("14");
		assertEquals("无评价", text(a, R.id.rating));
		a.findViewById(R.id.comment).performClick();
		assertEquals("暂无评价", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** On the older detail screen (InfoActivity), 查看评价 and 查看地图 do nothing until the reply is in. */
	@Test
	public void olderDetailTapsBeforeTheReply() throws Exception {
		final InfoActivity a;
		synchronized (server) { // the reply waits until the taps are done
			a = Robolectric.buildActivity(InfoActivity.class, new Intent(app(), InfoActivity.class).putExtra(InfoActivity.UID, "9")).setup().get();
			a.findViewById(R.id.comment).performClick();
			a.findViewById(R.id.show_map).performClick();
		}
		assertNull(shadowOf(a).peekNextStartedActivity());
		waitFor(() -> text(a, R.id.name).equals("郑雅琪"));
		a.findViewById(R.id.comment).performClick();
		assertTrue(startNext() instanceof DjsCommentActivity);
	}

	/** Starts the detail screen as a list row does and waits for the reply. */
	private static DjsInfoActivity open(String shopId) throws Exception {
		Intent i = new Intent(app(), DjsInfoActivity.class).putExtra("uid", shopId);
		final DjsInfoActivity a = Robolectric.buildActivity(DjsInfoActivity.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		return a;
	}

	private static boolean collected(DjsInfoActivity a) {
		return Integer.valueOf(1).equals(a.findViewById(R.id.collect).getTag());
	}
}
