package in.ralsario.tool;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PosterTest
{
    @Test
    public void postsSignedFormAndReturnsTheReply() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        SessHolder holder = SessHolder.getInstance(ctx);
        holder.setSession("pw");
        holder.setPub("PUB1");
        holder.setSecret("SECRET1");

        Map<String, String> data = new LinkedHashMap<>();
        data.put("amount", "10");
        data.put("currency", "usd");
        MockWebServer server = new MockWebServer();
        try
        {
            server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
            assertEquals("{\"ok\":1}", new Poster(ctx).post(server.url("/order").toString(), data));
            RecordedRequest request = server.takeRequest();
            String body = request.getBody().readUtf8();

            String orderId = data.get("out_order_id");
            assertEquals(5, orderId.length());
            assertEquals("amount=10&currency=usd&nonce=" + data.get("nonce") + "&out_order_id=" + orderId, body);
            assertEquals("PUB1", request.getHeader("public-key"));
            byte[] sign = MessageDigest.getInstance("SHA-256").digest((body + "SECRET1").getBytes("UTF-8"));
            assertEquals(String.format("%064x", new BigInteger(1, sign)), request.getHeader("api-sign"));
        }
        finally
        {
            server.shutdown();
        }
    }
}
