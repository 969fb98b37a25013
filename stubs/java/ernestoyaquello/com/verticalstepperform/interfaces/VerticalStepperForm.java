/*
 * Stand-in for the VerticalStepperForm 0.9 library's callback interface (not served by any
 * registry here). VerticalStepperFormLayout calls createStepContentView once per step during
 * init(), onStepOpening each time a step opens, and sendData when the confirm button is pressed.
 */
package ernestoyaquello.com.verticalstepperform.interfaces;

import android.view.View;

public interface VerticalStepperForm {

    View createStepContentView(int stepNumber);

    void onStepOpening(int stepNumber);

    void sendData();
}
