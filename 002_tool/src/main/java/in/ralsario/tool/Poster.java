/*
 * Sends a signed form POST with OkHttp and returns the response body as text. post adds a nonce
 * and a random order id to the caller's map, then builds the form and a URL-encoded string from
 * the same entries, and signs that string plus the stored secret with SHA-256.
 */
package in.ralsario.tool;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * post data
 */

public class Poster {

  /**
   * Used on each request to fetch the public key and the secret from SessHolder.
   */
  private Context ctx;

  public Poster(Context ctx) {
    this.ctx = ctx;
  }



  private String getNonce(){
    long millis = System.currentTimeMillis();
    String rez = String.valueOf(millis);
    if(millis > 1486050839647L){
      // After the cutoff, the digits from index 4 are followed by digits 2–5, so 1512345678901
      // gives 3456789011234.
      rez = rez.substring(4) + rez.substring(2, 6);
    }
    return rez;
  }

  public String post(String url, Map<String, String> data) throws Exception {
    String s = "";
    // The caller's map must be mutable, and any existing nonce or out_order_id is replaced.
    data.put("nonce", getNonce());
    data.put("out_order_id", Tool.randomString(5));

    StringBuilder sb = new StringBuilder();
    FormBody.Builder builder = new FormBody.Builder();
    for (String key : data.keySet()) {
      sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(data.get(key), "UTF-8"))
          .append("&");
      builder.add(key, data.get(key));
    }

    // The two puts above make sure the map is never empty, so there is always a trailing '&' to
    // drop.
    String req = sb.substring(0, sb.length() - 1);
    FormBody body = builder.build();
    Request request = new Request.Builder()
        .url(url)
        .post(body)
        .addHeader("public-key", SessHolder.getInstance(ctx).getPub())
        .addHeader("api-sign", sha256(req + SessHolder.getInstance(ctx).getSecret()))
        .build();

    Log.v("Loader", "~~> " + url + " " + req);
    Response response = new OkHttpClient().newCall(request).execute();
    s = response.body().string();
    Log.v("Loader", "<~~ " + (s.startsWith("{") ? s : "NO JSON"));
    return s;
  }

  private String sha256(String value) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      // getBytes uses the platform default charset.
      md.update(value.getBytes());
      return Tool.bytesToHex(md.digest());
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

}
