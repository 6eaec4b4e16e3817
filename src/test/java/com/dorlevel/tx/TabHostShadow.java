package com.dorlevel.tx;

import android.widget.TabHost;
import android.widget.TabWidget;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost looks its TabWidget up in the activity, where a fragment's view (HuiHuaFragment's
 * TabHost) isn't yet; a real TabHost looks in itself. Set for all tests in robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
  @RealObject TabHost tabHost;

  @Implementation
  protected TabWidget getTabWidget() {
    return tabHost.findViewById(android.R.id.tabs);
  }
}
