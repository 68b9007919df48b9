package in.ralsario.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessHolderTest {

  // сохранение и чтение с той же сессией; другая сессия читает ""
  @Test
  public void storesAndReadsBackWithTheSameSession(){
    SessHolder holder = SessHolder.getInstance(RuntimeEnvironment.getApplication());
    holder.setSession("pw");
    holder.setPub("PUB1");
    holder.setSecret("SECRET1");
    assertEquals("PUB1", holder.getPub());
    assertEquals("SECRET1", holder.getSecret());

    holder.setSession("other");
    assertEquals("", holder.getPub());
    assertEquals("", holder.getSecret());
  }

}
