// Stands in for scrollcontroller's MoveLayout: a row that shows one cell per MoveAdapter item.
package seemann.scrollcontroller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import seemann.scrollcontroller.adapter.MoveAdapter;

public class MoveLayout extends LinearLayout {

    public MoveLayout(Context context) {
        this(context, null);
    }

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(MoveAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    public void clear() {
        removeAllViews();
    }
}
