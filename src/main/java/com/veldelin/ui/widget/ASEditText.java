/*
 * EditText subclass with no behavior of its own; each constructor passes its arguments straight to
 * the matching EditText constructor.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ASEditText extends EditText {

    public ASEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ASEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ASEditText(Context context) {
        super(context);

    }

}
