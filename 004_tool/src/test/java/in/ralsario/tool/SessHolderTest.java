package in.ralsario.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessHolderTest {
    private SessHolder holder;

    @Before
    public void setUp() {
        holder = SessHolder.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAndReadsBackWithTheSameSession() throws Exception {
        holder.setSession("pw");
        holder.setPub("PUB1");
        holder.setSecret("SECRET1");
        assertEquals("PUB1", holder.getPub());
        assertEquals("SECRET1", holder.getSecret());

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

    @Test
    public void encryptsAsTheOtherParts() throws Exception {
        // what 001's SessHolder.encrypt("PUB1", "pw") gives: same salt, IV, iterations and key length
        assertEquals("X1UYeXFhuU8c5ujIbHr1ug==\n", holder.encrypt("PUB1", "pw"));
    }
}
