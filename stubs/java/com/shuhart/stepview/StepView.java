/*
 * Stand-in for the shuhart StepView library (not served by any registry here).
 * A horizontal LinearLayout with one TextView per step ("1", "2", ...). It keeps the current step:
 * go(step, animate) moves it (out-of-range steps are ignored; no animation runs) and the current
 * step's label is bold and fully opaque, the others dimmed. Tapping a label calls the
 * OnStepClickListener with that step's index. The step count is set through
 * getState().stepsNumber(n)....commit(), which also resets the current step to 0.
 */
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StepView extends LinearLayout {

    public interface OnStepClickListener {
        void onStepClick(int step);
    }

    private int stepCount;
    private int currentStep;
    private int animationDuration;
    private OnStepClickListener onStepClickListener;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public State getState() {
        return new State();
    }

    public void go(int step, boolean animate) {
        if (step < 0 || step >= stepCount) {
            return;
        }
        currentStep = step;
        refresh();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setOnStepClickListener(OnStepClickListener listener) {
        onStepClickListener = listener;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < stepCount; i++) {
            final int step = i;
            // Plain text labels; the library draws numbered circles joined by lines.
            TextView label = new TextView(getContext());
            label.setText(String.valueOf(i + 1));
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onStepClickListener != null) {
                        onStepClickListener.onStepClick(step);
                    }
                }
            });
            addView(label);
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean current = i == currentStep;
            label.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            label.setAlpha(current ? 1f : 0.5f);
            label.setSelected(current);
        }
    }

    /** Pending settings; commit() applies them to the view. */
    public class State {
        private int steps = stepCount;
        private int duration = animationDuration;

        State() {
        }

        public State stepsNumber(int steps) {
            this.steps = Math.max(0, steps);
            return this;
        }

        public State animationDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public void commit() {
            stepCount = steps;
            animationDuration = duration;
            currentStep = 0;
            rebuild();
        }
    }
}
