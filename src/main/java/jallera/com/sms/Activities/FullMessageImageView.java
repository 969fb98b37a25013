/*
 * Shows one image loaded from the "url" extra, with the "name" extra as the title, and offers a
 * menu item that downloads the same URL into the shared Pictures directory. Picasso fetches the
 * image for display, and the system DownloadManager fetches it again separately for the download,
 * showing a notification when it finishes.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import jallera.com.sms.R;

import java.io.File;

public class FullMessageImageView extends AppCompatActivity {
    Toolbar toolbar;
    FloatingActionButton share_fab;
    ImageView full_profile_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_message_image_view);
        toolbar = findViewById(R.id.navigation_opener_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect when translucent status is off and the window draws
        // the system bar backgrounds, so both flag changes come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.intro_title_color));
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        getSupportActionBar().setTitle(name);
        full_profile_image = findViewById(R.id.full_profile_image);
        full_profile_image.setDrawingCacheEnabled(true);
        Picasso.get().load(url).into(full_profile_image);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.full_image_menu, menu);
        // MenuBuilder is a restricted AppCompat class, which is why the lint suppression is there.
        // Casting to it is what allows the menu items to show their icons.
        if(menu instanceof MenuBuilder)
        {
            MenuBuilder builder = (MenuBuilder) menu;
            builder.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            // The download item returns true so the event is consumed here. The home item closes
            // the screen and then still falls through to the superclass call.
            case R.id.full_image_menu_id:
                DownloadImageToPhone();
                return true;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the extras again instead of keeping them in fields. The file is always named after the
     * name extra plus ".jpg": a name of "Photo 1" saves as Pictures/SMS/Messages/Images/Photo
     * 1.jpg, whatever the image's real format.
     */
    public void DownloadImageToPhone()
    {
        String name = getIntent().getStringExtra("name");
        String post_image_url = getIntent().getStringExtra("url");
        File folderCheck = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the public Pictures directory if it is missing. It returns false when the
        // directory already exists, and that return value is not used.
        folderCheck.mkdirs();
        // A folder under the shared Pictures directory, so the image stays visible to the user and
        // outlives the app.
        String path = "SMS/Messages/Images/";
        DownloadManager manager = (DownloadManager) getSystemService(getApplicationContext().DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(post_image_url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("SMS" + " (" + name +".jpg)");
        // The download's notification stays visible after completion, so the user can open the
        // saved file from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, path + name + ".jpg");
        manager.enqueue(request);
    }
}
