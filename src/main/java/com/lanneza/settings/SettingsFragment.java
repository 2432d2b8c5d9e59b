/*
 * Settings screen that hands itself to the fragment_settings layout through setOnClickCall, so
 * each row's click lands on one of its SettingClickListner callbacks. Those callbacks open the
 * edit-profile, change-password or contact screens, show the logout dialog, share a store link
 * through a chooser, or open the store page for rating.
 */
package com.lanneza.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.lanneza.R;
import com.lanneza.databinding.FragmentSettingsBinding;
import com.lanneza.settings.changePass.view.ChangePassActivity;
import com.lanneza.settings.contactUs.view.ContactUsActivity;
import com.lanneza.settings.editProfile.view.EditProfileActivity;

public class SettingsFragment extends Fragment implements SettingClickListner{

    FragmentSettingsBinding mBinding;
    View view;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        view = mBinding.getRoot();
        mBinding.setOnClickCall(this);
        return view;
    }

    @Override
    public void onEditProfileClick() {
        //open Edit Profile Screen
        startActivity(new Intent(getContext(), EditProfileActivity.class));
    }

    @Override
    public void onChangePassClick() {
        //open Change Password Screen
        startActivity(new Intent(getContext(), ChangePassActivity.class));
    }

    @Override
    public void onContactUssClick() {
        //open Contact Us Screen
        startActivity(new Intent(getContext(), ContactUsActivity.class));

    }

    @Override
    public void onLogoutClick() {
        //open LogOut Screen
        LogoutFragment logout = new LogoutFragment();
        // Shown with an empty tag, so the dialog cannot be looked up later by tag.
        logout.show(getFragmentManager(),"");
    }

    @Override
    public void onShareAppClick() {
        // Any exception from building or starting the share chooser is swallowed, so a failure
        // shows nothing to the user.
        try
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "تطبيق سلامتك");
            String sAux = "\nمعانا هتقدر تاخد خصومات كبيره على الخدمات الطبية توصل ل 30 %\n\n";

                // Links to the store page of the fixed package "com.lanneza", not getPackageName().
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + "com.lanneza" + "\n\n";

            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        }
        catch(Exception e)
        {
        }
    }

    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }



    @Override
    public void onRateAppClick() {
        // Tries the market scheme first. If no app handles it, ActivityNotFoundException leads to
        // the http store URL, which a browser can open. That fallback is not itself caught.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store off this task's back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }


}
