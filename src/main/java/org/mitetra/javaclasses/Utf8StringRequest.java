/*
 * Overrides only the decoding step: the raw response bytes become a String as UTF-8, and malformed
 * sequences turn into replacement characters instead of failing. Cache headers are still parsed,
 * so Volley caches these responses as it does other requests.
 */
package org.mitetra.javaclasses;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * A GET StringRequest whose body is always decoded as UTF-8, whatever charset the server names.
 */
public class Utf8StringRequest extends StringRequest {

    public Utf8StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = new String(response.data, Charset.forName("UTF-8"));
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
