package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the SpinKit library's SpinKitView, which no registry serves: a plain indeterminate
 * ProgressBar that spins the placeholder shape {@link e.d.a.a.a.e.o}.
 */
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminateDrawable(new e.d.a.a.a.e.o());
    }
}
