package in.ralsario.tool;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: what an app does, with Robolectric as Android's host. It is not part of
 * the test run; the README gives the command and the properties api.url, api.pub, api.secret and
 * api.session.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterExample
{
    @Test
    public void post() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        SessHolder holder = SessHolder.getInstance(ctx);
        holder.setSession(System.getProperty("api.session"));
        holder.setPub(System.getProperty("api.pub"));
        holder.setSecret(System.getProperty("api.secret"));

        Map<String, String> data = new LinkedHashMap<>();
        data.put("amount", "10");
        data.put("comment", "first order");
        System.out.println(new Poster(ctx).post(System.getProperty("api.url"), data));
    }
}
