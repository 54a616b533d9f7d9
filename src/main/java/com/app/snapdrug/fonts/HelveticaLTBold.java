/*
 * A TextView that shows its text in the bold face read from fonts/Helvetica LT Bold.ttf in the
 * app's assets. Each constructor passes its arguments to the TextView constructor of the same
 * shape, then loads that asset and sets it as the typeface. Code and XML inflation therefore give
 * identical views.
 */
package com.app.snapdrug.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaLTBold extends TextView {

    private Context c;

    public HelveticaLTBold(Context c) {
        super(c);
        this.c=c;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Bold.ttf");
        setTypeface(tfs);
    }
    public HelveticaLTBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Bold.ttf");
        setTypeface(tfs);
    }

    public HelveticaLTBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Bold.ttf");
        setTypeface(tfs);
    }
}
