/*
 * Switches the container between the home and settings pages as the bottom navigation selection
 * changes.
 */
package com.lanneza.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.lanneza.R;
import com.lanneza.databinding.ActivityHomeBinding;
import com.lanneza.settings.SettingsFragment;

/**
 * The signed-in home: HomeFragment and SettingsFragment as the two pages of a bottom navigation.
 */
public class HomeActivity extends AppCompatActivity {
    ActivityHomeBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        mBinding.bottomNav.setOnNavigationItemSelectedListener(item -> {
            // Any item other than nav_settings opens home; each tap builds a fresh fragment, so a
            // page's earlier state is lost.
            showPage(item.getItemId() == R.id.nav_settings ? new SettingsFragment() : new HomeFragment());
            return true;
        });
        // After a recreation the fragment manager restores the shown page itself, so the skip
        // keeps it from being reset to home.
        if (savedInstanceState == null) {
            showPage(new HomeFragment());
        }
    }

    private void showPage(Fragment page) {
        // replace removes whatever page is in home_container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, page).commit();
    }
}
