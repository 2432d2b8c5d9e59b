package com.lanneza.home;

/**
 * Implemented by HomeFragment, which hands itself to the home layout binding.
 */
public interface HomeClickListener {
    void onAddRequestClick();
    void onManageRequest();
    void onNotificationClick();
}
