package com.dorlevel.tx;
import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.dorlevel.tangxun.mt.R;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() { assertEquals("确定", RuntimeEnvironment.getApplication().getString(R.string.ok)); }
}
