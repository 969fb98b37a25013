/*
 * Shows a toolbar with an up arrow and two text lines filled from the starting Intent's latitude
 * and longitude extras; pressing up closes the screen with a slide animation.
 */
package jallera.com.sms.Fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jallera.com.sms.R;

/** Shows the position it is given in the String extras latitude and longitude. */
public class LocationMap extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView latitude = findViewById(R.id.location_latitude);
        TextView longitude = findViewById(R.id.location_longitude);
        // The extras must be put as Strings, because getStringExtra returns null for a missing or
        // non-String extra.
        latitude.setText(getResources().getString(R.string.latitude_is, getIntent().getStringExtra("latitude")));
        longitude.setText(getResources().getString(R.string.longitude_is, getIntent().getStringExtra("longitude")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called right after finish() so that leaving uses the left_in and right_out
            // animations rather than the default ones.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        // Any other menu item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
