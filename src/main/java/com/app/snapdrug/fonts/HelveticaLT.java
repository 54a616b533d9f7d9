/*
 * A TextView whose text is drawn in the font loaded from the asset fonts/Helvetica LT.ttf. All
 * three constructors first call the matching TextView constructor and then load and apply the
 * font. Views built in code and views inflated from layout XML, which uses the two-argument form,
 * therefore look the same.
 */
package com.app.snapdrug.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaLT extends TextView {

    private Context c;

    public HelveticaLT(Context c) {
        super(c);
        this.c=c;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT.ttf");
        setTypeface(tfs);
    }
    public HelveticaLT(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT.ttf");
        setTypeface(tfs);
    }

    public HelveticaLT(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.c=context;
        Typeface tfs = Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica LT.ttf");
        setTypeface(tfs);
    }
}
