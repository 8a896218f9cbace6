package com.pririlix.car.io;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.pririlix.car.R;
import com.pririlix.car.utils.CM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Talks to the server: a request is a map whose CM.URL entry is the path under the server
 * address (the string resource server_url); the rest are the form fields, signed with "_t" (the
 * time) and "_s" (MD5 over getParamString of the fields).
 */
public class DataHandler {

    private static String serverUrl;

    /**
     * A callback for uploads: the form field name of the one photo, or of each photo in order.
     */
    public static abstract class UploadResult implements VolleyRequest.CallResult {
        public String fileKeyParam;
        public String[] fileKeyParams;
    }

    public static Map<String, String> getNewParams(String path) {
        Map<String, String> map = new HashMap<>();
        map.put(CM.URL, path);
        map.put("_t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return map;
    }

    /**
     * The fields sorted by name as name=value joined with '&', leaving out the path and the
     * signature itself.
     */
    public static String getParamString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
            if (CM.URL.equals(e.getKey()) || "_s".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    public static String encryptMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean success(JsonObject json) {
        return json != null && json.has(CM.Code) && json.get(CM.Code).getAsInt() == CM.SUCCESS;
    }

    /**
     * Whether the answer replaces the list (a refresh) or adds a page to it.
     */
    public static boolean isRefresh(JsonObject json, boolean refresh) {
        return refresh;
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The server address, read from the resources by the first request.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * A request the user waits for: with showProgress a progress dialog covers the screen until
     * the answer comes.
     */
    public static void sendTrueRequest(Map<String, String> map, Context ctx, VolleyRequest.CallResult callResult, boolean showProgress) {
        sendRequest(map, ctx, callResult, showProgress, false);
    }

    public static void sendSilenceRequest(Map<String, String> map, Context ctx, VolleyRequest.CallResult callResult) {
        sendRequest(map, ctx, callResult, false, false);
    }

    public static void sendRequest(Map<String, String> map, Context ctx, VolleyRequest.CallResult callResult, boolean showProgress, boolean cache) {
        Map<String, String> params = sign(map, ctx);
        VolleyRequest.JsonRequest request = new VolleyRequest.JsonRequest(serverUrl + map.get(CM.URL), params,
                withProgress(ctx, callResult, showProgress));
        VolleyRequest.add(ctx, request, cache);
    }

    public static void upLoadBitmap(Activity act, Uri uri, Map<String, String> map, UploadResult callResult, int photoType) {
        upLoadBitmap(act, Collections.singletonList(uri), map, callResult, photoType);
    }

    /**
     * Sends the fields and the photos as one multipart form; photo i goes under fileKeyParams[i],
     * or, without those, every photo under fileKeyParam. photoType (CM.Avater, CM.Report, ...) is
     * taken as every caller passes it; the field names already tell the server what the photos are.
     */
    public static void upLoadBitmap(Activity act, List<Uri> uris, Map<String, String> map, UploadResult callResult, int photoType) {
        Map<String, String> params = sign(map, act);
        String boundary = "----car" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (int i = 0; i < uris.size(); i++) {
                String name = callResult.fileKeyParams != null ? callResult.fileKeyParams[i] : callResult.fileKeyParam;
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                        + "\"; filename=\"" + name + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                InputStream in = act.getContentResolver().openInputStream(uris.get(i));
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException | RuntimeException e) {
            JsonObject json = new JsonObject();
            json.addProperty(CM.Code, CM.ERROR);
            json.addProperty(CM.MSG, "图片读取失败");
            callResult.handleMessage(json);
            return;
        }
        VolleyRequest.JsonRequest request = new VolleyRequest.JsonRequest(serverUrl + map.get(CM.URL), params,
                withProgress(act, callResult, true));
        request.setBody("multipart/form-data; boundary=" + boundary, body.toByteArray());
        VolleyRequest.add(act, request, false);
    }

    private static Map<String, String> sign(Map<String, String> map, Context ctx) {
        if (serverUrl == null) {
            serverUrl = ctx.getString(R.string.server_url);
        }
        Map<String, String> params = new HashMap<>(map);
        params.remove(CM.URL);
        // "_t" is there already: getNewParams puts it, and hand-built maps put it themselves
        params.put("_s", encryptMD5(getParamString(params)));
        return params;
    }

    private static VolleyRequest.CallResult withProgress(Context ctx, final VolleyRequest.CallResult callResult, boolean showProgress) {
        if (!showProgress || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            return callResult;
        }
        final ProgressDialog dialog = ProgressDialog.show(ctx, null, "请稍候…", true, false);
        return new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                callResult.handleMessage(json);
            }
        };
    }
}
