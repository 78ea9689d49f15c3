/*
 * Builds a page with a logout button, the current cache size with a clear-cache action, and a
 * button that sends a fixed SMS through SmsUtils. The logout button shows only while the stored
 * isLogin flag is true, and onResume re-reads that flag each time.
 */
package cn.xm.djs.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.utils.DataCleanManager;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.SmsUtils;
import cn.xm.djs.utils.Utils;

public class MoreFragment extends BaseFragment {

    private Button button;
    private TextView tvCacheSize;

    public MoreFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, null);
        init(v);
        return v;
    }

    private void init(View v){
        button = (Button) v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.logOut(getActivity());
            }
        });
        tvCacheSize = (TextView) v.findViewById(R.id.cache_size);
        try {
            // getTotalCacheSize may throw; if it does, the label keeps its layout text.
            tvCacheSize.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        v.findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                clearCache();
            }
        });

        v.findViewById(R.id.hire_djs).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SmsUtils.sendSms(getActivity(),"10086","Test message.");
            }
        });
    }

    /**
     * Clearing runs synchronously on the main thread. The dialog then stays up for a fixed second,
     * after which the label is set to 0K instead of being measured again.
     */
    private void clearCache(){
        final DialogHelper dialog = new DialogHelper(getChildFragmentManager());
        dialog.showDialog();
        DataCleanManager.clearAllCache(getActivity());
        button.postDelayed(new Runnable() {
            @Override public void run() {
                dialog.dismissDialog();
                tvCacheSize.setText("0K");
            }
        },1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing flag reads as false, which hides the button.
        if (!(Boolean) SPUtils.get(getActivity(), "isLogin",false)){
            button.setVisibility(View.GONE);
        }else{
            button.setVisibility(View.VISIBLE);
        }
    }
}
