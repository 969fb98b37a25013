/*
 * Signs a user in. If a session is already stored, it goes straight to the main screen; otherwise
 * the button posts the email and password and turns a JSON user reply into the stored session
 * before moving on. The error sentinel, a reply that fails to parse, or a network failure each
 * shows a dialog and leaves the form open for another try. openMainScreen finishes this activity,
 * so back does not return to the form.
 */
package jallera.com.sms.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import jallera.com.sms.Model.User;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

/**
 * The launcher: signs the user in with email and password, keeps the user in the session and
 * opens the main screen. A user who is already signed in goes straight on.
 */
public class Login extends AppCompatActivity {

    TextInputEditText input_email;
    TextInputEditText input_password;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null status marks a user already stored by userLogin. Returning before
        // setContentView means the form is never built.
        if (AppSession.getInstance(this).getUser().getStatus() != null) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_login);
        utilities = Utilities.getInstance(this);
        input_email = findViewById(R.id.input_email);
        input_password = findViewById(R.id.input_password);
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                String email = input_email.getText().toString().trim();
                String password = input_password.getText().toString();
                // Both fields must be non-empty before any request is made, and an email that is
                // blank after trimming counts as empty.
                if (email.isEmpty() || password.isEmpty()) {
                    utilities.dialogError(Login.this, getResources().getString(R.string.all_fields_are_required));
                } else {
                    login(email, password);
                }
            }
        });
    }

    private void login(final String email, final String password) {
        String login_url = "https://school-portal.example/SMS/ApiController.php/login";
        // A queue for this one attempt, stopped as soon as its request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The quotes at both ends are stripped only for the sentinel check; the JSON parse
                // below uses the raw reply.
                String strResponse = response.replaceAll("^\"|\"$", "");
                if (strResponse.equals(getResources().getString(R.string.error))) {
                    utilities.dialogError(Login.this, getResources().getString(R.string.wrong_email_or_password));
                    return;
                }
                try {
                    // Every listed key must be present with the right type. Otherwise nothing is
                    // stored and a generic error dialog is shown.
                    JSONObject jsonObject = new JSONObject(response);
                    AppSession.getInstance(Login.this).userLogin(new User(
                            jsonObject.getInt("id"),
                            jsonObject.getString("surname"),
                            jsonObject.getString("firstname"),
                            jsonObject.getString("lastname"),
                            jsonObject.getString("gender"),
                            jsonObject.getString("email"),
                            jsonObject.getString("status"),
                            jsonObject.getString("class_level"),
                            jsonObject.getString("class_level_name"),
                            jsonObject.getString("user_image"),
                            jsonObject.getString("phone_number"),
                            jsonObject.getString("location"),
                            jsonObject.getString("school"),
                            jsonObject.getString("academic_year"),
                            jsonObject.getString("current_term"),
                            jsonObject.getString("school_fees"),
                            jsonObject.getString("class_level_handling"),
                            jsonObject.getString("class_level_name_handling"),
                            jsonObject.getString("course_handling"),
                            jsonObject.getInt("user_chat_unique_key")));
                    // Reached only after the user is stored, so the next launch skips the form.
                    openMainScreen();
                } catch (JSONException e) {
                    utilities.dialogError(Login.this, getResources().getString(R.string.error_message));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utilities.dialogError(Login.this, getResources().getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
    }

    private void openMainScreen() {
        // Calling finish removes the login screen from the back stack.
        startActivity(new Intent(this, UIContainer.class));
        finish();
    }
}
