/*
 * Runs the sign-up screen: it collects name, email, phone, password, gender, city and area,
 * validates them through SignUpViewModel and, on a successful reply, stores the session and opens
 * the home screen. onCreate wires the binding, view models, observers and views in that order.
 * Observers only deliver once the activity is started, by which time initViews has built the lists
 * they refill. Cities are fetched on every resume, picking a city fetches its areas, and each
 * reply repopulates the matching spinner. Gender comes from two tappable containers rather than a
 * spinner.
 */
package com.lanneza.signUp.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.lanneza.R;
import com.lanneza.city_area.CityAreaModel.CityAreaResponse;
import com.lanneza.city_area.CityAreaModel.CityAreaResult;
import com.lanneza.city_area.CityAreaViewModel;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.common.SpinnerAdapter;
import com.lanneza.databinding.ActivitySignUpBinding;
import com.lanneza.home.HomeActivity;
import com.lanneza.signUp.SignUpClickListener;
import com.lanneza.signUp.model.SignUpResponse;
import com.lanneza.signUp.viewModel.SignUpViewModel;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends AppCompatActivity implements SignUpClickListener, AdapterView.OnItemSelectedListener {
    ActivitySignUpBinding mBinding;

    private SignUpViewModel signUpViewModel;
    CityAreaViewModel mCityAreaViewModel;
    private SessionManagement mSessionManagement;

    SpinnerAdapter iCityAdapter;
    List<String> iCityList;
    /**
     * Kept index-aligned with iCityList: a blank entry sits at position 0 opposite the
     * placeholder, so a spinner position maps straight to its result.
     */
    List<CityAreaResult> iCityResult;

    SpinnerAdapter iAreaAdapter;
    List<String> iAreaList;
    /**
     * Same alignment as iCityResult, for the area spinner.
     */
    List<CityAreaResult> iAreaResult;

    /**
     * "0" means nothing chosen yet; these strings are the values that get sent, not spinner
     * positions.
     */
    String iSelectedCity = "0";
    String iSelectedArea = "0";
    String iSelectedGender = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_sign_up);
        mSessionManagement = new SessionManagement(this);
        obtainViewModel();
        subscribeToUI();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches cities and the observer
        // rebuilds the city spinner.
        mCityAreaViewModel.getCity();
    }

    private void initViews() {
        mBinding.setOnClickCall(this);
        iCityList = new ArrayList<>();
        // Placeholder shown before any city loads; the observer re-adds it after clearing the
        // list.
        iCityList.add("المدينة");
        iCityAdapter = new SpinnerAdapter(this, R.layout.spinner_item, iCityList);
        iCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.citySpinner.setAdapter(iCityAdapter);
        mBinding.citySpinner.setOnItemSelectedListener(this);

        iAreaList = new ArrayList<>();
        iAreaList.add("المنطقة");
        iAreaAdapter = new SpinnerAdapter(this, R.layout.spinner_item, iAreaList);
        iAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.areaSpinner.setAdapter(iAreaAdapter);
        mBinding.areaSpinner.setOnItemSelectedListener(this);

        // Gender codes are "1" here and "2" for the female container; each handler restyles both
        // containers so only one looks selected.
        mBinding.maleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBinding.maleContainer.setBackground(getResources().getDrawable(R.drawable.selection_shape));
                mBinding.femaleContainer.setBackground(getResources().getDrawable(R.drawable.unselected_shape));
                mBinding.maleText.setTextColor(getResources().getColor(R.color.white));
                mBinding.femaleText.setTextColor(getResources().getColor(R.color.colorPrimary));
                iSelectedGender = "1";
            }
        });

        mBinding.femaleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBinding.femaleContainer.setBackground(getResources().getDrawable(R.drawable.selection_shape));
                mBinding.maleContainer.setBackground(getResources().getDrawable(R.drawable.unselected_shape));
                mBinding.femaleText.setTextColor(getResources().getColor(R.color.white));
                mBinding.maleText.setTextColor(getResources().getColor(R.color.colorPrimary));
                iSelectedGender = "2";
            }
        });

    }

    @Override
    public void onSignUpClick() {
        // The progress bar is shown up front and hidden on every branch that does not go on to a
        // request.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        if (AppUtilities.getInstance().checkNetWork(this, mBinding.signUpRoot)) {
            String errorMsg = signUpViewModel.isSignUpDataValid(mBinding.nameEt.getText().toString(),
                    mBinding.lastNameEt.getText().toString(), mBinding.emailEt.getText().toString(),
                    mBinding.phoneEt.getText().toString(), iSelectedGender, mBinding.passEt.getText().toString(),
                    mBinding.passEt.getText().toString(), "3", iSelectedArea);
            // The view model signals valid data with the literal "true"; otherwise the string is
            // the message to show.
            if (errorMsg.equalsIgnoreCase("true")) {
                // Disabled and greyed until the response observer re-enables it on failure, which
                // blocks duplicate submissions while the request is in flight.
                mBinding.signUpBtn.setEnabled(false);
                mBinding.signUpBtn.setBackgroundResource(R.color.darkGray);
                // manage progress bar in query
                Log.e("any log", "DataIsValid");

            } else {
                mBinding.progressBar.setVisibility(View.GONE);
                AppUtilities.getInstance().showSnackBar(mBinding.signUpRoot, errorMsg);
            }
        } else {
            mBinding.progressBar.setVisibility(View.GONE);
        }
    }

    private void obtainViewModel() {
        // Both view models come from the activity's ViewModelProvider, so they survive rotation
        // along with their LiveData; the web service is injected right away because their requests
        // need it.
        signUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel.class);
        signUpViewModel.setWebService(InjectorUtils.provideCVWebService());
        mCityAreaViewModel = ViewModelProviders.of(this).get(CityAreaViewModel.class);
        mCityAreaViewModel.setWebService(InjectorUtils.provideCVWebService());

    }

    private void subscribeToUI() {
        mCityAreaViewModel.getCityList().observe(this, new Observer<CityAreaResponse>() {
            @Override
            public void onChanged(CityAreaResponse cityAreaResponse) {
                Log.e("any", "cities: " + cityAreaResponse.getResult().size());
                iCityList.clear();
                // A copy, so the blank first entry added below never reaches the kept response,
                // which a recreated screen gets again.
                iCityResult = new ArrayList<>(cityAreaResponse.getResult());
                iCityList.add("المدينة");
                // Example: results [A, B] give names [placeholder, A, B] and, after the insert
                // below, results [blank, A, B]; spinner position 2 then resolves to B.
                for (int i = 0; i < iCityResult.size(); i++) {
                    iCityList.add(iCityResult.get(i).getName());

                }
                // Re-attaching the adapter after refilling its list makes the spinner show the new
                // entries, starting from the placeholder.
                mBinding.citySpinner.setAdapter(iCityAdapter);
                // Inserted only after the name loop, so the blank entry adds no name of its own.
                iCityResult.add(0, new CityAreaResult());
            }
        });

        mCityAreaViewModel.getAreaList().observe(this, new Observer<CityAreaResponse>() {
            @Override
            public void onChanged(CityAreaResponse cityAreaResponse) {
                iAreaList.clear();
                // Same copy-and-pad scheme as the city list, keeping area positions aligned with
                // iAreaResult.
                iAreaResult = new ArrayList<>(cityAreaResponse.getResult());
                iAreaList.add("المنطقة");
                for (int i = 0; i < iAreaResult.size(); i++) {
                    iAreaList.add(iAreaResult.get(i).getName());
                }
                mBinding.areaSpinner.setAdapter(iAreaAdapter);
                iAreaResult.add(0, new CityAreaResult());

            }
        });


        signUpViewModel.getmList().observe(this, new Observer<SignUpResponse>() {

            @Override
            public void onChanged(SignUpResponse signUpResponse) {
                // A true status leads to storing the returned user fields, the typed password and
                // the chosen gender in the session.
                if (signUpResponse.getStatus()) {
                    mBinding.progressBar.setVisibility(View.GONE);
                    Log.e("any log", "" + signUpResponse.getMessage());
                    mSessionManagement.createSignUpSession(signUpResponse.getResult().getApiToken(),
                            String.valueOf(signUpResponse.getResult().getId()),
                            signUpResponse.getResult().getFirstName(),
                            signUpResponse.getResult().getLastName(),
                            signUpResponse.getResult().getEmail(),
                            mBinding.passEt.getText().toString(),
                            signUpResponse.getResult().getPhone(),
                            signUpResponse.getResult().getAreaId(),
                            signUpResponse.getStatus(), signUpResponse.getResult().getImage(), iSelectedGender);

                    // The "type" extra is read back from the session just written. NEW_TASK with
                    // CLEAR_TASK leaves home as the only activity, so back does not return here,
                    // and finish ends this one.
                    Intent mIntent = new Intent(SignUpActivity.this, HomeActivity.class);
                    mIntent.putExtra("type", mSessionManagement.getUserSignUpData().get("isLogin"));
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(mIntent);
                    finish();
                } else {
                    // Failure re-enables the button with its normal colour so the user can correct
                    // the data and resubmit.
                    mBinding.signUpBtn.setEnabled(true);
                    mBinding.signUpBtn.setBackgroundResource(R.color.colorPrimaryDark);
                    AppUtilities.getInstance().showSnackBar(mBinding.signUpRoot, signUpResponse.getMessage());
                    mBinding.progressBar.setVisibility(View.GONE);
                    AppUtilities.getInstance().showSnackBar(mBinding.signUpRoot, "هذا الايميل مستخدم من قبل");
                }


            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.citySpinner:
                // Position 0 is the placeholder, which is also reported when a spinner's adapter
                // is set, so it never changes the selection or triggers a request.
                if (position != 0) {
                    iSelectedCity = iCityResult.get(position).getId();
                    // The area chosen before belongs to the old city, so it is cleared until an
                    // area from the newly fetched list is picked.
                    iSelectedArea = "0";
                    Log.e("iSelectedCity", iSelectedCity + "--");
                    mCityAreaViewModel.getArea(iSelectedCity);
                }
                break;
            case R.id.areaSpinner:
                if (position != 0) {
                    iSelectedArea = iAreaResult.get(position).getId();

                }
                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
