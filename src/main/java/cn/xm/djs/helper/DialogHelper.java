/*
 * Shows dialogs on the FragmentManager it is given: a loading dialog that can later be dismissed,
 * and a text-input dialog. The trimmed text from the input dialog is forwarded to a
 * DialogCallback.
 */
package cn.xm.djs.helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogHelper {
    private Context context;
    /**
     * Only the latest loading dialog is kept. If showDialog runs twice, dismissDialog closes only
     * the second one.
     */
    private LoadingDialog dialog;
    private FragmentManager fragmentManager;
    private EdittextDialog etDialog;

    public DialogHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void showDialog() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        dialog = new LoadingDialog();
        dialog.show(ft, "dialog");
    }

    public void dismissDialog() {
        // Guards against dismissDialog being called before any showDialog.
        if (dialog != null)
            dialog.dismiss();
    }

    public void showEditTextDialog(String title, String hint, final DialogCallback callback, int indicator) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // An earlier dialog tagged "etDialog" is removed in the same transaction so two do not
        // stack. addToBackStack lets Back undo the whole transaction.
        Fragment prev = fragmentManager.findFragmentByTag("etDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        etDialog = EdittextDialog.newInstance(title, hint, indicator);
        etDialog.show(ft, "etDialog");
        // Setting the listener after show still works, because EdittextDialog reads dialogClick
        // only when OK is tapped.
        etDialog.setDialogClickListener(new EdittextDialog.DialogClick() {
            @Override
            public void onDialogClick(String string) {
                callback.onClick(string);
            }
        });
    }


}
