/*
 * Sends a signed form POST with OkHttp and returns the response body as text. post adds a
 * millisecond-timestamp nonce and a random order id to the caller's map. It then builds a
 * URL-encoded query string and an OkHttp form body from the same entries. The api-sign header is
 * sha256 of that query string joined with the secret from SessHolder, so SessHolder must hold a
 * readable session first. The call blocks in execute, so it must not run on the Android main
 * thread.
 */
package in.ralsario.tool;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class Poster
{
    private Context ctx;

    public Poster(Context context)
    {
        ctx = context;
    }

    private String getNonce()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    public String post(String url, Map<String, String> data) throws Exception
    {
        String result = "";

        // Both entries are written into the caller's map, so it must be mutable, and any existing
        // nonce or out_order_id is overwritten.
        data.put("nonce", getNonce());
        data.put("out_order_id", Tool.randomString(5));

        StringBuilder sb = new StringBuilder();
        FormBody.Builder builder = new FormBody.Builder();

        // The signed string and the sent body come from one pass over the map, so their key order
        // matches whatever order the map iterates in.
        for (String key : data.keySet())
        {
            sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(data.get(key), "UTF-8")).append("&");
            builder.add(key, data.get(key));
        }

        // Drops the trailing ampersand, so entries a=1 and b=2 give "a=1&b=2"; the map is never
        // empty here because nonce was just added.
        String req = sb.substring(0, sb.length() - 1);
        FormBody body = builder.build();

        // The signature is the SHA-256 of the encoded query followed by the stored secret
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .addHeader("public-key", SessHolder.getInstance(ctx).getPub())
                .addHeader("api-sign", sha256(req + SessHolder.getInstance(ctx).getSecret())).build();

        Log.v("Loader", "~~> " + url + " " + req);

        okhttp3.Response response = new OkHttpClient().newCall(request).execute();

        // The status code is not checked, so an error response's body is returned like any other.
        result = response.body().string();
        Log.v("Loader", "<~~ " + (result.startsWith("{") ? result : "NO JSON"));

        return result;
    }

    /**
     * Hashes the platform-default-charset bytes of base and passes the digest to Tool.bytesToHex;
     * checked exceptions are rethrown unchecked.
     */
    private String sha256(String base)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes());
            return Tool.bytesToHex(digest.digest());
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
