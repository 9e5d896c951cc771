package nl.zaltevo.mastenmap.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.communication.AuthorizationUpgradeTask;

/**
 * Settings: author, aggregate markers, photo distance and the moderator code, which is sent for
 * authorization as soon as it is entered.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("moderator_preference".equals(key)) {
            String code = prefs.getString(key, "");
            if (code.length() > 0) {
                new AuthorizationUpgradeTask(this).execute(code);
            }
        }
    }
}
