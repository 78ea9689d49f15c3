/*
 * Dialog that lists strings under a title, both taken from the caller's Bundle keys "title" and
 * "items". Tapping a row reports its zero-based position through the IntCallback and closes the
 * dialog.
 */
package cn.xm.djs.helper;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.adapter.ItemsSelectAdapter;
import cn.xm.djs.widget.ExpandableHeightListView;

import java.util.List;

public class ItemsSelectDialog extends DialogFragment {
    private ExpandableHeightListView listview;
    private TextView tvTitle;
    private ItemsSelectAdapter adapter;
    private IntCallback callback;
    private String title;
    private List<String> items;

    /**
     * The bundle becomes the arguments as given, so it must hold a "title" string and an "items"
     * string ArrayList.
     */
    public static ItemsSelectDialog newInstance(Bundle bundle) {
        ItemsSelectDialog dialog = new ItemsSelectDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // Null when "items" is absent; it is handed to the adapter as is.
        items = getArguments().getStringArrayList("items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_item);

        View v = inflater.inflate(R.layout.dialog_items_select, null);
        init(v);
        return v;
    }

    private void init(View v) {
        listview = (ExpandableHeightListView) v.findViewById(R.id.listview);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvTitle.setText(title);
        adapter = new ItemsSelectAdapter(getActivity(), items);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a callback, a tap neither reports nor closes. The position is the row's
                // index in items.
                if (callback != null) {
                    callback.onItemSelected(position);
                    getDialog().dismiss();
                }
            }
        });
    }

    public void setCallback(IntCallback callback) {
        this.callback = callback;
    }

}
