/*
 * Lists a student's certificates and downloads one when it is tapped. initFields sets the toolbar
 * title and picks the student id: the intent's user_id extra when a viewfor extra is present,
 * otherwise the session user. getCertificates posts that id and fills certificateList for a
 * CertificateAdapter that reports taps back to this activity. A tap stores the chosen model,
 * checks the storage permission and either downloads at once or waits for
 * onRequestPermissionsResult. downloadCertificate hands the file to DownloadManager and registers
 * a one-shot receiver that announces completion.
 */
package jallera.com.sms.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.CertificateAdapter;
import jallera.com.sms.Model.CertificateModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Certificate extends AppCompatActivity implements CertificateAdapter.CertificateAdapterListener {
    Toolbar toolbar;

    RecyclerView certificates_recyclerview;
    AppSession appSession;

    List<CertificateModel> certificateList;
    /**
     * The certificate tapped most recently; it is null until the first tap.
     */
    CertificateModel certificateModel;
    private CertificateAdapter certificateAdapter;


    TextView no_certificates_textview;
    ProgressBar certificate_loder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        initFields();
    }

    private void initFields() {
        appSession = AppSession.getInstance(this);

        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Any non-null viewfor extra means another user's certificates are shown, and the username
        // extra then names that user in the title.
        if (getIntent().getStringExtra("viewfor") != null){
            String name = getIntent().getStringExtra("username");
            getSupportActionBar().setTitle(name + "'s Certificates");
        }
        else {
            getSupportActionBar().setTitle("My Certificates");

        }


        certificates_recyclerview = findViewById(R.id.certificates_recyclerview);

        no_certificates_textview = findViewById(R.id.no_certificates_textview);
        certificate_loder = findViewById(R.id.certificate_loder);

        certificateList = new ArrayList<>();

        certificates_recyclerview.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        certificates_recyclerview.setLayoutManager(manager);
        // Stack-from-end with reverse layout puts the last certificate in the list at the top.
        manager.setStackFromEnd(true);
        manager.setReverseLayout(true);

        if (getIntent().getStringExtra("viewfor") != null){

            // user_id arrives as a string extra and must hold a decimal integer, otherwise
            // Integer.parseInt throws NumberFormatException.
            getCertificates(
                    Integer.parseInt(getIntent().getStringExtra("user_id"))
            );
        }

        else {

            getCertificates(

                    appSession.getUser().getId()
            );
        }

    }

    /**
     * Posts the id as student_id and replaces certificateList with the parsed array. The reply,
     * error and queue handling match the attendance fetch, except that there is no retry button.
     */
    private void getCertificates(final int id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/fetchCertificate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Removes a surrounding pair of double quotes so that a quoted reply
                            // equal to R.string.error is shown as the no-certificates message.
                            String res = response.replaceAll("^\"|\"$", "");

                            if (res.equals(getResources().getString(R.string.error))) {
                                certificates_recyclerview.setVisibility(View.GONE);
                                certificate_loder.setVisibility(View.GONE);
                                no_certificates_textview.setText(getResources().getString(R.string.no_certificates_yet));
                                no_certificates_textview.setVisibility(View.VISIBLE);




                            } else {

                                try {
                                    // Cleared before parsing so that a repeat fetch does not
                                    // duplicate entries.
                                    certificateList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // This local id shadows the method's id parameter inside
                                        // the loop; the parameter is read only in getParams.
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        int student_id = jsonArray.getJSONObject(i).getInt("student_id");
                                        String title = jsonArray.getJSONObject(i).getString("title");
                                        String certificate_url = jsonArray.getJSONObject(i).getString("certificate_url");

                                        certificateList.add(
                                                new CertificateModel(id, student_id, title, certificate_url)

                                        );
                                    }


                                    certificates_recyclerview.setVisibility(View.VISIBLE);
                                    no_certificates_textview.setVisibility(View.GONE);
                                    certificate_loder.setVisibility(View.GONE);
                                    // A new adapter is built on every successful fetch, with this
                                    // activity as its tap listener.
                                    certificateAdapter = new CertificateAdapter(Certificate.this, certificateList, Certificate.this);
                                    certificates_recyclerview.setAdapter(certificateAdapter);

                                    certificateAdapter.notifyDataSetChanged();



                                } catch (JSONException error) {
                                    // A malformed reply shows the network error text and hides the
                                    // loader, so the spinner does not stay on screen.
                                    error.printStackTrace();
                                    certificates_recyclerview.setVisibility(View.GONE);
                                    certificate_loder.setVisibility(View.GONE);
                                    no_certificates_textview.setText(getResources().getString(R.string.network_error));
                                    no_certificates_textview.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Transport and HTTP errors show the network error text, and with no retry
                    // control the user must reopen the screen to fetch again.
                    certificates_recyclerview.setVisibility(View.GONE);
                    certificate_loder.setVisibility(View.GONE);
                    no_certificates_textview.setText(getResources().getString(R.string.network_error));
                    no_certificates_textview.setVisibility(View.VISIBLE);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // this is where we will add our parameters and send it to the server
                Map<String, String> params = new HashMap<>();

                params.put("student_id", String.valueOf(id));
                return params;
            }
        };
        // One queue per fetch, cleared and stopped once its single request completes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    @Override
    public void onCertificateSelected(CertificateModel certificateModel, int position) {
        // Stored before the permission check, because the later permission result carries only the
        // request code and grant results, not the model.
        this.certificateModel = certificateModel;
        checkStoragePermissionIsGranted(certificateModel);
    }

    private void checkStoragePermissionIsGranted(CertificateModel certificateModel) {
        // From API 23 on, WRITE_EXTERNAL_STORAGE is granted at runtime; when it is not yet held,
        // the download waits for the user's answer to the dialog.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                downloadCertificate(certificateModel);

            } else {


                //pop up the request
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            downloadCertificate(certificateModel);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any grant downloads the stored certificate without checking the request code; a denial
        // or a cancelled dialog (empty results) does nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            downloadCertificate(certificateModel);
        }
    }

    /**
     * Queues the certificate URL with DownloadManager. It saves the file in a
     * DCIM/SMS/CERTIFICATES folder under the app's external files directory, named after the
     * certificate title, with a notification that stays after completion.
     */
    private void downloadCertificate(CertificateModel certificateModel) {
        Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show();

        DownloadManager downloadManager=(DownloadManager)getApplication().getSystemService(DOWNLOAD_SERVICE);
        Uri uri=Uri.parse(certificateModel.getCertificate_url());
        DownloadManager.Request request=new DownloadManager.Request(uri);
        request.setTitle("SMS");
        request.setDescription("Downloading "+certificateModel.getTitle());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalFilesDir(getApplicationContext(),"/DCIM/SMS/CERTIFICATES",certificateModel.getTitle());
        // The returned id tags this download so that the receiver below can ignore completions of
        // other downloads.
        final long downloadId = downloadManager.enqueue(request);

        // A receiver is registered on the application context for each download; it answers only
        // the completion of its own download and then unregisters itself.
        BroadcastReceiver onComplete=new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                getApplicationContext().unregisterReceiver(this);
                try {
                    // The toast uses the activity context; an exception from showing it is only
                    // logged.
                    Toast.makeText(Certificate.this, "Certificate Downloaded Successfully ", Toast.LENGTH_LONG).show();
                }

                catch (Exception e){
                    e.printStackTrace();
                }
            }

        };

        // Registered on the application context, so it keeps listening even if this activity
        // finishes before the download does.
        getApplicationContext().registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == android.R.id.home) {
            // Up behaves like Back: the activity finishes with the slide-out animation.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, finish is called and the default transition is replaced
        // by the left_in/right_out slide.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }
}
