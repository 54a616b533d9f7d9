/*
 * A TextView that uses the light face stored at fonts/Helvetica LT Light.ttf in the app's assets.
 * Every constructor builds the TextView through the matching super call before it loads the asset
 * and applies it. Views inflated from layout XML and views created in code end up with the same
 * face.
 */
package com.app.snapdrug.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaLTLight extends TextView {

    private Context c;

    public HelveticaLTLight(Context c) {
        super(c);
        this.c=c;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Light.ttf");
        setTypeface(tfs);
    }
    public HelveticaLTLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Light.ttf");
        setTypeface(tfs);
    }

    public HelveticaLTLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Light.ttf");
        setTypeface(tfs);
    }
}
