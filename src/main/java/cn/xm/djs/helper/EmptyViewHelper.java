/*
 * Adds a centred text view over a list in its FrameLayout parent and registers it as the list's
 * empty view, so ListView shows it only while the adapter is empty. removeEmptyView undoes both
 * steps.
 */
package cn.xm.djs.helper;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 给 ListView 加一个居中的文字空视图 (加在 parent 中)
 */
public class EmptyViewHelper {

    private ListView mListView;
    private FrameLayout mParent;
    private TextView mEmptyView;

    public EmptyViewHelper(ListView listView, String text, FrameLayout parent) {
        this.mListView = listView;
        this.mParent = parent;
        mEmptyView = new TextView(listView.getContext());
        mEmptyView.setText(text);
        mEmptyView.setGravity(Gravity.CENTER);
        mParent.addView(mEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // From now on ListView switches this view's visibility against its own, depending on
        // whether the adapter is empty.
        mListView.setEmptyView(mEmptyView);
    }

    public void removeEmptyView() {
        mListView.setEmptyView(null);
        mParent.removeView(mEmptyView);
    }
}
