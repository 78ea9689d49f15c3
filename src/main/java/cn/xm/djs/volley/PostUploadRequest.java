/*
 * Builds a Volley POST whose body is multipart/form-data with one part named "file" per image, and
 * hands the reply body to the listener as a string. getBody decodes each image's base64 "tmp"
 * entry to raw bytes and frames it with BOUNDARY. getBodyContentType puts that same BOUNDARY in
 * the header, so both must read one value. The reply is decoded with the charset named in its
 * headers.
 */
package cn.xm.djs.volley;

import android.util.Base64;

import cn.xm.djs.bean.FormImage;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * 以 multipart/form-data 上传图片, 每张图片一个文件域 "file"
 */
public class PostUploadRequest extends Request<String> {

    /**
     * Computed once when the class loads, so every instance, and both getBody and
     * getBodyContentType, use the same string.
     */
    private static final String BOUNDARY = "----djs" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    /**
     * Kept here as well as in super, because deliverResponse must call onResponse on it.
     */
    private ResponseListener<String> mListener;
    private List<FormImage> mImages;

    public PostUploadRequest(String url, List<FormImage> images, ResponseListener<String> listener) {
        super(Method.POST, url, listener);
        this.mListener = listener;
        this.mImages = images;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result;
        try {
            // An unknown charset name throws, and the catch falls back to the platform default
            // charset.
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            result = new String(response.data);
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (FormImage image : mImages) {
                // FormImage 只提供 getParams(): name/size/ext/tmp(base64 jpeg)
                JSONObject params = image.getParams();
                // Each value is the first element of a JSON array; name "a" with ext "jpg" gives
                // filename "a.jpg" and Content-Type image/jpg.
                String name = params.getJSONArray("name").getString(0);
                String ext = params.getJSONArray("ext").getString(0);
                byte[] data = Base64.decode(params.getJSONArray("tmp").getString(0), Base64.DEFAULT);

                // Each part is two dashes plus the boundary, the headers, a blank line, the raw
                // bytes, then CRLF.
                String head = "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "." + ext + "\"" + LINE_END
                        + "Content-Type: image/" + ext + LINE_END + LINE_END;
                bos.write(head.getBytes("UTF-8"));
                bos.write(data);
                bos.write(LINE_END.getBytes("UTF-8"));
            }
            // Closing delimiter after the last part; an empty image list yields a body holding
            // only this line.
            bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        } catch (Exception e) {
            // On an exception the body keeps whatever parts were fully or partly written before
            // it.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }
}
