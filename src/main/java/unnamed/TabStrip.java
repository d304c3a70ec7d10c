package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds the tabs of TabPageIndicator, styled by the indicator's style attribute.
 */
public class TabStrip extends LinearLayout {

    public TabStrip(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}
