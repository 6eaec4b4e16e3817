package com.dorlevel.tx;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost and TabSpec run: Robolectric's own shadows replace them with a fake whose
 * addTab makes no indicator and whose tab contents are never shown or hidden. Set for all tests
 * in robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

  @Implements(TabHost.TabSpec.class)
  public static class TabSpecShadow {}
}
