/*
 * Interface that is both a click listener and a touch listener. It also exposes views, maps, JSON
 * objects and a FrameLayout; O1 and c0 take a name for a view.
 */
package com.google.android.gms.internal.ads;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import org.json.JSONObject;

public interface oo0
extends View.OnClickListener,
View.OnTouchListener {
    public ve f();

    public View g();

    public m4.a j();

    public String k();

    public Map l();

    public JSONObject n();

    public Map o();

    public JSONObject q();

    public Map s();

    public View O1(String name);

    public void c0(String name, View view);

    public FrameLayout e();
}
