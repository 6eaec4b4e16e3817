// Stand-in for android-wheel's WheelView (repackaged under com.view.WheelView), which isn't served:
// the app only declares fields of this type and never creates one.
package com.view.WheelView;

import android.content.Context;
import android.view.View;

public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
