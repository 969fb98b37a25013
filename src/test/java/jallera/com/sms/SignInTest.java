/*
 * Robolectric tests of the Login screen: a correct sign-in stores the user in AppSession and opens
 * the main container, while a wrong password or an empty field shows an error dialog and starts
 * nothing.
 */
package jallera.com.sms;

import static jallera.com.sms.AppDriver.waitDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import jallera.com.sms.Activities.Login;
import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.utils.AppSession;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetBackend();
    }

    @Test
    public void signingInStoresTheUserAndOpensTheMainScreen() throws Exception {
        UIContainer main = AppDriver.signIn(AppDriver.TEACHER);
        // The stored user carries the role, first name and chat key from the seeded teacher row.
        assertEquals("teacher", AppSession.getInstance(main).getUser().getStatus());
        assertEquals("Grace", AppSession.getInstance(main).getUser().getFirstname());
        assertEquals(1001, AppSession.getInstance(main).getUser().getUser_chat_unique_key());

        // A Login started after a sign-in forwards at once to the main container, since the
        // session already holds a user.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(UIContainer.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.input_email)).setText(AppDriver.STUDENT);
        ((TextView) login.findViewById(R.id.input_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitDialogWith(login.getString(R.string.wrong_email_or_password));
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a failed sign-in the session user has no status, so nothing was stored.
        assertTrue(AppSession.getInstance(login).getUser().getStatus() == null);
    }

    @Test
    public void anEmptyFieldShowsTheErrorAndStays() throws Exception {
        // Only the email is typed; the empty password must trigger the required-fields error.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.input_email)).setText(AppDriver.STUDENT);
        login.findViewById(R.id.btn_login).performClick();
        waitDialogWith(login.getString(R.string.all_fields_are_required));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
