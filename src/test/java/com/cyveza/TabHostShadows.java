package com.cyveza;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets android.widget.TabHost and TabHost.TabSpec run their own code: Robolectric's ShadowTabHost
 * never puts the tab views into the TabWidget, which MainActivity.onCreate reads back.
 */
public class TabHostShadows {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
