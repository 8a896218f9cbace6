package com.pririlix.car.io;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririlix.car.utils.CM;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * One Volley queue for the app. A request is tagged with the Context that sent it, so a screen
 * cancels its own requests when it goes away; every answer reaches the callback on the main
 * thread as the server's JSON object, and a failed request as {code, message} with a code that
 * is not CM.SUCCESS.
 */
public class VolleyRequest {

    private static RequestQueue queue;

    public interface CallResult {
        void handleMessage(JsonObject json);
    }

    /**
     * A CallResult for paged lists: remembers whether the request it answers reloads the first
     * page (refresh) or loads the next one.
     */
    public static abstract class PagedCallResult implements CallResult {
        private boolean refresh;

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * Whether a cached answer may serve the request: a refresh always goes to the server.
     */
    public static boolean useCache(boolean cache, boolean refresh) {
        return cache && !refresh;
    }

    public static void cancelRequest(Context ctx) {
        if (queue != null && ctx != null) {
            queue.cancelAll(ctx);
        }
    }

    static void add(Context ctx, Request<JsonObject> request, boolean cache) {
        if (queue == null) {
            queue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        request.setTag(ctx);
        request.setShouldCache(cache);
        // A POST changes state on the server, so it is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue.add(request);
    }

    /**
     * A POST whose answer is the server's JSON object; the body is the form or multipart body.
     */
    static class JsonRequest extends Request<JsonObject> {
        private final Map<String, String> params;
        private final CallResult callResult;
        private byte[] body;
        private String contentType;

        JsonRequest(String url, Map<String, String> params, final CallResult callResult) {
            super(Method.POST, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callResult.handleMessage(errorJson(error));
                }
            });
            this.params = params;
            this.callResult = callResult;
        }

        void setBody(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public String getBodyContentType() {
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            return body != null ? body : super.getBody();
        }

        @Override
        protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
            try {
                JsonObject json = new JsonParser().parse(new String(response.data, "UTF-8")).getAsJsonObject();
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | RuntimeException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(JsonObject response) {
            callResult.handleMessage(response);
        }

        private static JsonObject errorJson(VolleyError error) {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    return new JsonParser().parse(new String(error.networkResponse.data, "UTF-8")).getAsJsonObject();
                } catch (UnsupportedEncodingException | RuntimeException ignored) {
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty(CM.Code, error.networkResponse != null ? error.networkResponse.statusCode : 0);
            json.addProperty(CM.MSG, "网络连接失败");
            return json;
        }
    }
}
