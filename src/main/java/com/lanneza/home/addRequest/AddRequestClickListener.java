package com.lanneza.home.addRequest;

/**
 * Implemented by CategoryActivity, which hands itself to the category layout binding.
 */
public interface AddRequestClickListener {
    void onBackArrow();
}
