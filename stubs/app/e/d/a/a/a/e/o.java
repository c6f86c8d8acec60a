package e.d.a.a.a.e;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Stand-in for the spinner drawable of a library that no registry serves: one plain solid circle.
 */
public class o extends ShapeDrawable {
    public o() {
        super(new OvalShape());
        getPaint().setColor(0xFFB71C1C);
        setIntrinsicWidth(48);
        setIntrinsicHeight(48);
    }
}
