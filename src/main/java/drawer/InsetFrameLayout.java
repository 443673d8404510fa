/*
 * A FrameLayout that builds its own two children in the constructor, a header row first and a menu
 * frame second, and hands both to an InsetPresenter that keeps the top inset for them; insetRect
 * and insetDrawable are public and start null.
 */
package drawer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A drawer frame that keeps the last window insets and the drawable drawn in them.
 */
public class InsetFrameLayout extends FrameLayout {
    public Rect insetRect;
    public Drawable insetDrawable;
    public final InsetPresenter presenter;

    public InsetFrameLayout(Context context) {
        super(context);
        LinearLayout header = new LinearLayout(context);
        FrameLayout menu = new FrameLayout(context);
        // Added in this order, so the header is child 0 and the menu child 1.
        addView(header);
        addView(menu);
        presenter = new InsetPresenter(header, menu);
    }
}
