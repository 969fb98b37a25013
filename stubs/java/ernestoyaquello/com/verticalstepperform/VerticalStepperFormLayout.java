/*
 * Stand-in for the VerticalStepperForm 0.9 library's VerticalStepperFormLayout (not served by any
 * registry here). Written from the app's callers, without the library's look or animations.
 *
 * What it does: Builder...init() lays out one block per named step (header "N. title", optional
 * subtitle, an error line, the view returned by createStepContentView(N), and a "Continue"
 * button) plus a last "Confirm" block whose button calls sendData() once every step is completed.
 * Steps open in order: only the active step's content, error line and button are visible, and
 * onStepOpening(N) is called each time a step N opens (step 0 at the end of init(); the confirm
 * block gets no call). setActiveStepAsCompleted()/setActiveStepAsUncompleted(error) mark the
 * active step; "Continue" opens the next step only when the active one is
 * completed. Tapping a step header opens that step if every step before it is completed. With
 * displayBottomNavigation(true) a bottom bar with "Previous" and "Next" buttons is shown.
 * The step calls made while the steps are being created (before init() has opened step 0) are
 * ignored. Colours are applied plainly (header, subtitle, button background); the Activity is
 * kept but not used.
 */
package ernestoyaquello.com.verticalstepperform;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

public class VerticalStepperFormLayout extends LinearLayout {

    private Builder config;
    private String[] titles = new String[0];
    private TextView[] headers = new TextView[0];
    private View[] bodies = new View[0];
    private TextView[] errors = new TextView[0];
    private Button[] buttons = new Button[0];
    private boolean[] completed = new boolean[0];
    private int activeStep = -1;
    private ColorStateList headerColors;
    private Button previousButton;
    private Button nextButton;

    public VerticalStepperFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Marks the active step as completed and hides its error line. */
    public void setActiveStepAsCompleted() {
        if (activeStep < 0) {
            return;
        }
        completed[activeStep] = true;
        errors[activeStep].setVisibility(GONE);
        refresh();
    }

    /** Marks the active step as not completed and shows the error message (if not null). */
    public void setActiveStepAsUncompleted(String errorMessage) {
        if (activeStep < 0) {
            return;
        }
        completed[activeStep] = false;
        errors[activeStep].setText(errorMessage);
        errors[activeStep].setVisibility(errorMessage == null ? GONE : VISIBLE);
        refresh();
    }

    /** True when at least one of the named steps is completed. */
    public boolean isAnyStepCompleted() {
        for (int i = 0; i < titles.length; i++) {
            if (completed[i]) {
                return true;
            }
        }
        return false;
    }

    /** Opens the next step if the active one is completed. */
    private void goToNextStep() {
        if (activeStep >= 0 && completed[activeStep]) {
            goToStep(activeStep + 1, false);
        }
    }

    /** Opens the step if it exists and every step before it is completed. */
    private void goToStep(int step, boolean smoothScroll) {
        if (config == null || step < 0 || step > titles.length || step == activeStep) {
            return;
        }
        for (int i = 0; i < step; i++) {
            if (!completed[i]) {
                return;
            }
        }
        activeStep = step;
        refresh();
        if (step < titles.length) {
            config.form.onStepOpening(step);
        }
    }

    private void sendIfAllCompleted() {
        for (int i = 0; i < titles.length; i++) {
            if (!completed[i]) {
                return;
            }
        }
        config.form.sendData();
    }

    private void build(Builder builder) {
        config = builder;
        removeAllViews();
        activeStep = -1;
        titles = builder.stepsTitles == null ? new String[0] : builder.stepsTitles;
        int n = titles.length;
        headers = new TextView[n + 1];
        bodies = new View[n + 1];
        errors = new TextView[n + 1];
        buttons = new Button[n + 1];
        completed = new boolean[n + 1];

        Context context = getContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout steps = new LinearLayout(context);
        steps.setOrientation(VERTICAL);
        scroll.addView(steps, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        for (int i = 0; i <= n; i++) {
            final int step = i;
            boolean confirm = i == n;
            TextView header = new TextView(context);
            headerColors = header.getTextColors();
            header.setText(confirm ? "Confirm" : (i + 1) + ". " + titles[i]);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToStep(step, true);
                }
            });
            steps.addView(header);
            headers[i] = header;

            if (!confirm && builder.stepsSubtitles != null && i < builder.stepsSubtitles.length
                    && builder.stepsSubtitles[i] != null) {
                TextView subtitle = new TextView(context);
                subtitle.setText(builder.stepsSubtitles[i]);
                if (builder.stepSubtitleTextColor != null) {
                    subtitle.setTextColor(builder.stepSubtitleTextColor);
                }
                steps.addView(subtitle);
            }

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(VERTICAL);
            TextView error = new TextView(context);
            error.setVisibility(GONE);
            body.addView(error);
            errors[i] = error;

            if (!confirm) {
                FrameLayout content = new FrameLayout(context);
                View stepContent = builder.form.createStepContentView(i);
                if (stepContent != null) {
                    if (stepContent.getParent() instanceof ViewGroup) {
                        ((ViewGroup) stepContent.getParent()).removeView(stepContent);
                    }
                    content.addView(stepContent);
                }
                body.addView(content);
            }

            Button button = new Button(context);
            button.setText(confirm ? "Confirm" : "Continue");
            if (builder.buttonBackgroundColor != null) {
                button.setBackgroundColor(builder.buttonBackgroundColor);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (step == titles.length) {
                        sendIfAllCompleted();
                    } else if (step == activeStep) {
                        goToNextStep();
                    }
                }
            });
            body.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            buttons[i] = button;

            body.setVisibility(GONE);
            steps.addView(body);
            bodies[i] = body;
        }

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        previousButton = new Button(context);
        previousButton.setText("Previous");
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep(activeStep - 1, true);
            }
        });
        nextButton = new Button(context);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
        bottom.addView(previousButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bottom.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bottom.setVisibility(builder.displayBottomNavigation ? VISIBLE : GONE);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Every step's content exists now; open the first step.
        if (n > 0) {
            goToStep(0, false);
        } else {
            activeStep = 0;
            refresh();
        }
    }

    private void refresh() {
        int n = titles.length;
        boolean allCompleted = true;
        for (int i = 0; i < n; i++) {
            allCompleted &= completed[i];
        }
        for (int i = 0; i <= n; i++) {
            boolean active = i == activeStep;
            bodies[i].setVisibility(active ? VISIBLE : GONE);
            if (i < n) {
                headers[i].setText((i + 1) + ". " + titles[i] + (completed[i] ? " \u2713" : ""));
            }
            if (config.primaryColor != null) {
                headers[i].setTextColor(active ? ColorStateList.valueOf(config.primaryColor) : headerColors);
            }
            boolean enabled = i < n ? completed[i] : allCompleted;
            buttons[i].setEnabled(enabled);
            buttons[i].setAlpha(enabled ? 1f : config.alphaOfDisabledElements);
        }
        previousButton.setEnabled(activeStep > 0);
        nextButton.setEnabled(activeStep >= 0 && activeStep < n && completed[activeStep]);
    }

    /** Collects the settings; init() builds the form into the layout. */
    public static class Builder {
        private final VerticalStepperFormLayout layout;
        private final String[] stepsTitles;
        private final VerticalStepperForm form;
        private final Activity activity;
        private String[] stepsSubtitles;
        private Integer primaryColor;
        private Integer primaryDarkColor;
        private Integer buttonBackgroundColor;
        private Integer buttonPressedBackgroundColor;
        private Integer stepSubtitleTextColor;
        private float alphaOfDisabledElements = 0.25f;
        private boolean displayBottomNavigation = true;

        private Builder(VerticalStepperFormLayout layout, String[] stepsTitles, VerticalStepperForm form,
                        Activity activity) {
            this.layout = layout;
            this.stepsTitles = stepsTitles;
            this.form = form;
            this.activity = activity;
        }

        public static Builder newInstance(VerticalStepperFormLayout layout, String[] stepsTitles,
                                          VerticalStepperForm form, Activity activity) {
            return new Builder(layout, stepsTitles, form, activity);
        }

        public Builder primaryColor(int color) {
            primaryColor = color;
            return this;
        }

        public Builder primaryDarkColor(int color) {
            primaryDarkColor = color;
            return this;
        }

        public Builder buttonBackgroundColor(int color) {
            buttonBackgroundColor = color;
            return this;
        }

        public Builder buttonPressedBackgroundColor(int color) {
            buttonPressedBackgroundColor = color;
            return this;
        }

        public Builder stepsSubtitles(String[] subtitles) {
            stepsSubtitles = subtitles;
            return this;
        }

        public Builder alphaOfDisabledElements(float alpha) {
            alphaOfDisabledElements = alpha;
            return this;
        }

        public Builder stepSubtitleTextColor(int color) {
            stepSubtitleTextColor = color;
            return this;
        }

        public Builder displayBottomNavigation(boolean display) {
            displayBottomNavigation = display;
            return this;
        }

        public void init() {
            layout.build(this);
        }
    }
}
