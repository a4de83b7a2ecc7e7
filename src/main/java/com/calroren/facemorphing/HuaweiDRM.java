/*
 * Holds a check(Activity) method whose body is empty.
 */
package com.calroren.facemorphing;

import android.app.Activity;

public class HuaweiDRM {


    static void check(Activity aActivity) {
    }
}
