/*
 * A TextView drawn in the condensed medium face from the asset fonts/Helvetica LT Condensed
 * Medium.ttf. Whichever of the three constructors runs, the parent TextView is built first and the
 * font is then read from assets and applied. The font is loaded again for every instance, with
 * nothing shared between views.
 */
package com.app.snapdrug.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaLTCondensedMedium extends TextView {

    private Context c;

    public HelveticaLTCondensedMedium(Context c) {
        super(c);
        this.c=c;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Condensed Medium.ttf");
        setTypeface(tfs);
    }
    public HelveticaLTCondensedMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Condensed Medium.ttf");
        setTypeface(tfs);
    }

    public HelveticaLTCondensedMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT Condensed Medium.ttf");
        setTypeface(tfs);
    }
}
