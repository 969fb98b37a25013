package jallera.com.sms.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import jallera.com.sms.Fragments.TasksFragment;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.NotificationUtils;

/**
 * The main screen: bottom navigation between the Home, Tasks, Chats and Me tabs. Each tab's
 * layout holds the shared start drawer, whose entries are handled here.
 */
public class UIContainer extends AppCompatActivity {

    // hands a new push token (SMSFirebaseMessagingService.onNewToken) to the backend
    NotificationUtils.TokenReceiver tokenReceiver = new NotificationUtils.TokenReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uicontainer);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return showTab(item.getItemId());
            }
        });
        if (savedInstanceState == null) {
            showTab(R.id.nav_home);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    private boolean showTab(int itemId) {
        Fragment fragment = null;
        switch (itemId) {
            case R.id.nav_tasks: fragment = new TasksFragment(); break;
            case R.id.nav_me: fragment = new jallera.com.sms.Fragments.MeFragment(); break;
            case R.id.nav_chats: fragment = new jallera.com.sms.Fragments.ChatsFragment(); break;
            default:
                break;
        }
        if (fragment == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        return true;
    }

    /** The drawer entries (layout drawer_menu) call this through android:onClick. */
    public void onDrawerItemClick(View view) {
        switch (view.getId()) {
            case R.id.drawer_character_scores:
                if (AppSession.getInstance(this).getUser().getStatus().equals("student")) {
                    startActivity(new Intent(this, StudentCharacterScore.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (AppSession.getInstance(this).getUser().getStatus().equals("teacher")) {
                    startActivity(new Intent(this, StudentsAttendace.class).putExtra("from", "characterscore"));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case R.id.drawer_report_cards:
                startActivity(new Intent(this, ReportCards.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.drawer_class_events:
                startActivity(new Intent(this, ClassEvents.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.drawer_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            default:
                break;
        }
    }
}
