/*
 * Confirmation dialog for logging out. onCreateView inflates fragment_logout and creates the
 * SessionManagement that the logout listener in onViewCreated relies on. Cancel dismisses the
 * dialog, while logout clears the session and leaves the dialog open with its progress bar
 * showing.
 */
package com.lanneza.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.databinding.DataBindingUtil;

import com.lanneza.R;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.FragmentLogoutBinding;

public class LogoutFragment extends AppCompatDialogFragment {


    private FragmentLogoutBinding mBinding;
    SessionManagement sessionManagment;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_logout, container, false);
        view = mBinding.getRoot();

        sessionManagment = new SessionManagement(getContext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding.logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // logOut runs before clear_session. The dialog is not dismissed here, so whatever
                // happens next is left to SessionManagement.
                sessionManagment.logOut();
                sessionManagment.clear_session();
                mBinding.progressBar.setVisibility(View.VISIBLE);

            }
        });

        mBinding.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDialog().dismiss();

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog's window exists by then: full width, with the height
        // taken from the dialogHeight dimension.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dialogHeight));
    }




}
