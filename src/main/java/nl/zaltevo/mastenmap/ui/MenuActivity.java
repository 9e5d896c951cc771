package nl.zaltevo.mastenmap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.zaltevo.mastenmap.R;

/**
 * Launcher: shows the main menu and starts the screen its buttons name.
 */
public class MenuActivity extends SherlockFragmentActivity implements MenuFragment.CallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        MenuFragment menu = (MenuFragment) fm.findFragmentByTag("menu");
        if (menu == null) {
            menu = new MenuFragment();
            fm.beginTransaction().add(android.R.id.content, menu, "menu").commit();
        }
        menu.setCallBack(this);
    }

    @Override
    public void onButtonPressed(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
