package cn.xm.djs.bean;

import android.content.Context;

import cn.xm.djs.utils.SPUtils;

/**
 * One message of an order's comment thread (shop/review); type 0 is the user's, 1 the server's.
 */
public class CommnetDetail {
    private String type; //0 用户 1 代酒师
    private String comment;
    private String update_time; //秒
    private String face;

    public CommnetDetail() {
    }

    /**
     * A message the user has just sent, shown before the thread is reloaded.
     */
    public CommnetDetail(Context context, String comment) {
        this.type = "0";
        this.comment = comment;
        this.update_time = String.valueOf(System.currentTimeMillis() / 1000);
        this.face = (String) SPUtils.get(context, "user_avatar", "");
    }

    /**
     * 0 for the user's layout, 1 for the server's.
     */
    public int getViewType() {
        return "0".equals(type) ? 0 : 1;
    }

    public String getComment() {
        return comment;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getFace() {
        return face;
    }
}
