package in.ralsario.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessHolderTest {
    private Context ctx;
    private SessHolder holder;

    @Before
    public void setUp() throws Exception {
        // SessHolder keeps the first Context it is given: let each test give its own
        Field instance = SessHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        holder = SessHolder.getInstance(ctx);
    }

    @Test
    public void storesEncryptedAndReadsBackWithTheSameSession() throws Exception {
        holder.setSession("pw");
        holder.setPub("PUB1");
        holder.setSecret("SECRET1");
        assertEquals("PUB1", holder.getPub());
        assertEquals("SECRET1", holder.getSecret());
        String stored = PreferenceManager.getDefaultSharedPreferences(ctx).getString("pub", "");
        assertFalse(stored.isEmpty() || stored.contains("PUB1"));

        holder.setSession("other");
        assertEquals("", holder.getPub());
        assertEquals("", holder.getSecret());
    }

    @Test
    public void refusesWithoutSession() {
        for (String session : new String[] {null, ""}) {
            holder.setSession(session);
            assertThrows(EmptySessionException.class, holder::getPub);
            assertThrows(EmptySessionException.class, holder::getSecret);
        }
    }
}
