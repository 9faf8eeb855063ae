// Stands in for scrollcontroller's MyScrollview: the horizontal strip that scrolls a MoveLayout.
package seemann.scrollcontroller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyScrollview extends HorizontalScrollView {

    public MyScrollview(Context context) {
        super(context);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
