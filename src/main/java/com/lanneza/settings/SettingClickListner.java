/*
 * Click callbacks for each settings row, passed to the settings layout by SettingsFragment.
 */
package com.lanneza.settings;

public interface SettingClickListner {
    public void onEditProfileClick();
    public void onChangePassClick();
    public void onContactUssClick();
    public void onLogoutClick();


    public void onRateAppClick();

    public void onShareAppClick();
}
