/*
 * Stand-in for the cachapa ExpandableLayout library (not served by any registry here).
 * A FrameLayout that starts collapsed and expands or collapses at once: its children are always
 * measured, and while collapsed it is laid out at zero height, so they take up no room and don't show.
 * The animate flag is accepted but no height animation runs. No XML attributes are read.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            // Height here is all or nothing, while the library scales it during an animation.
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        expanded = true;
        requestLayout();
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        expanded = false;
        requestLayout();
    }
}
