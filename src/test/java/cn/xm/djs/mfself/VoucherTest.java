package cn.xm.djs.mfself;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.xm.djs.AppTestCase;
import cn.xm.djs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My vouchers (MyselfFragment → VoucherActivity), listed and redeemed by code. */
public class VoucherTest extends AppTestCase {

	@Test
	public void listAndRedeemCode() throws Exception {
		freshBuyer();
		final Activity v = open();
		assertTrue(texts(v.getWindow().getDecorView()).contains("优惠券"));
		waitFor(() -> v.findViewById(R.id.emptyView).isShown()); // nothing yet (ret -38)
		redeem(v, "NEWUSER10");
		waitFor(() -> texts(v.findViewById(R.id.listview)).contains("红包码：NEWUSER10"));
		assertTrue(texts(v.findViewById(R.id.listview)).contains("¥10.00"));
		ListView lv = (ListView) v.findViewById(R.id.listview);
		lv.performItemClick(null, lv.getCount() - 1, 0); // the footer row picks nothing
		assertFalse(v.isFinishing());
		assertFalse(v.findViewById(R.id.emptyView).isShown());
		waitFor(() -> v.findViewById(R.id.swipe_container).getTranslationY() == 0); // the list slides in

		final Activity again = open(); // the backend now lists it for this buyer
		waitFor(() -> texts(again.findViewById(R.id.listview)).contains("红包码：NEWUSER10"));
		assertTrue(texts(again.findViewById(R.id.listview)).contains("可使用"));
		synchronized (server) { // used on another phone: none left to list (ret -38)
			for (Object t : ((java.util.Map<?, ?>) stored("tickets")).values()) {
				Field code = t.getClass().getDeclaredField("code"), status = t.getClass().getDeclaredField("status");
				code.setAccessible(true);
				status.setAccessible(true);
				if ("NEWUSER10".equals(code.get(t))) status.setInt(t, 2);
			}
		}
		pull(again.getWindow().getDecorView());
		waitFor(() -> again.findViewById(R.id.emptyView).isShown());
		assertFalse(texts(again.findViewById(R.id.listview)).contains("NEWUSER10"));
	}

	/** Unknown, expired and already owned codes are refused and the list stays as it was. */
	@Test
	public void invalidCodesAreRefused() throws Exception {
		freshBuyer();
		final Activity v = open();
		waitFor(() -> v.findViewById(R.id.emptyView).isShown());
		ListView list = (ListView) v.findViewById(R.id.listview);
		for (String code : new String[]{"NOSUCH1", "OLD2014", "HB0001"}) {
			org.robolectric.shadows.ShadowToast.reset();
			redeem(v, code);
			waitFor(() -> "优惠券无效".equals(toast()));
			assertEquals(1, list.getAdapter().getCount()); // the footer only
		}
	}

	private static Activity open() {
		return Robolectric.buildActivity(VoucherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class)).setup().get();
	}

	private static void redeem(Activity v, String code) {
		((EditText) v.findViewById(R.id.number)).setText(code);
		v.findViewById(R.id.button).performClick();
	}
}
