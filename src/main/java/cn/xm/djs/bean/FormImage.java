/*
 * Turns a bitmap into an upload record: a timestamp name, the fixed extension jpeg, the JPEG byte
 * count and the Base64 text of those bytes. getParams then packs each of the four values into a
 * one-element JSON array.
 */
package cn.xm.djs.bean;

import android.graphics.Bitmap;

import cn.xm.djs.utils.Base64Utils;
import cn.xm.djs.utils.Utils;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormImage {

    private String name; //名称
    private int size; //文件大小
    private String ext; //扩展名
    private String tmp; //文件内容,base64编码


    public FormImage(Bitmap mBitmap) {
        this.name = Utils.getCurrentTimeStamp();
        this.ext = "jpeg";
        // Byte count of the JPEG sent in tmp.
        this.size = getValue(mBitmap).length;
        this.tmp = getBitmapTmp(mBitmap);
    }

    /**
     * Compresses into memory at JPEG quality 80. The constructor calls this twice, once for size
     * and once through getBitmapTmp, so each call encodes the bitmap again.
     */
    public byte[] getValue(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }


    private String getBitmapTmp(Bitmap bitmap) {
        byte[] ba = getValue(bitmap);
        return Base64Utils.encode(ba);
    }

    public JSONObject getParams(){
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("name", new JSONArray().put(name));
            object.put("size", new JSONArray().put(size));
            object.put("ext", new JSONArray().put(ext));
            object.put("tmp", new JSONArray().put(tmp));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException, so callers must handle a null result.
        return null;
    }

}
