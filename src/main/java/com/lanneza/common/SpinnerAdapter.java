package com.lanneza.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the city or area names with the given item layout. It keeps the caller's list, so the
 * caller's changes show after the adapter is set again.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, List<String> names) {
        super(context, resource, names);
    }
}
