// Stand-in for android-wheel's ArrayWheelAdapter (repackaged under com.view.WheelView), which isn't
// served: the app only declares fields of this type and never creates one.
package com.view.WheelView;

public class ArrayWheelAdapter<T> {
}
