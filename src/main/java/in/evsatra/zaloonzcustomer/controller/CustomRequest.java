/*
 * Defines a Volley request that form-encodes a parameter map into the body and attaches
 * caller-supplied headers. It parses the response bytes into a JSONObject, then hands the result
 * to the success listener or a ParseError to the error listener. Volley calls getParams,
 * getHeaders, parseNetworkResponse and deliverResponse itself. The first three run while sending
 * and on the network thread; deliverResponse runs on the main thread.
 */
package in.evsatra.zaloonzcustomer.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A JSON-object request that sends its params as the form body and its headers as given.
 */
public class CustomRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public CustomRequest(String url, Map<String, String> params, Map<String, String> headers,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        // Defaults to GET. With GET, Volley writes no body, so params are not sent; callers that
        // need them use the method-taking constructor with POST.
        this(Method.GET, url, params, headers, reponseListener, errorListener);
    }

    public CustomRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley URL-encodes this map as the body. A null or empty map results in no body at all.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers become an empty map, so Volley always gets a non-null map to iterate.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type header, and utf-8 is used when none
            // is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Cache headers from the response decide whether and how long Volley may cache this
            // entry.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure types surface as a ParseError to the error listener rather than as an
            // exception.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Reached only after a successful parse, on the thread Volley delivers to.
        listener.onResponse(response);
    }
}
