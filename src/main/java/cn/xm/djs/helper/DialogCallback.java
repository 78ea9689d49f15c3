/*
 * Callback that passes one string result back from a dialog.
 */
package cn.xm.djs.helper;

public interface DialogCallback {
    void onClick(String result);
}
