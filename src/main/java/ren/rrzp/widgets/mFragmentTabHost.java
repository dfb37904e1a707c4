/*
 * Extends FragmentTabHost, adding only the two-argument constructor used by layout inflation,
 * passing both arguments to the parent.
 */
package ren.rrzp.widgets;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * @功能:自定义FragmentTabHost
 */
public class mFragmentTabHost extends FragmentTabHost{

    public mFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
