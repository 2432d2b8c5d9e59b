/*
 * Shows the signed-in user's requests in a vertical list and lets the user filter them by status
 * through a popup menu. onCreate sets up the RecyclerView with an empty adapter, gets the view
 * model and starts the unfiltered fetch. Each fetch sends a bearer token built from the stored
 * session and observes the view model's getmList data; every successful response replaces the
 * adapter with a new one. The popup's four entries start a status fetch with codes 1 to 4 and
 * close the popup. Back opens the home screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lanneza.home.manageRequests.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityManageRequestsBinding;
import com.lanneza.home.HomeActivity;
import com.lanneza.home.manageRequests.model.GetRequestResponse;
import com.lanneza.home.manageRequests.model.GetRequestResult;
import com.lanneza.home.manageRequests.viewModel.GetRequestViewModel;

import java.util.ArrayList;

public class ManageRequestsActivity extends AppCompatActivity {

    ActivityManageRequestsBinding mBinding;
    RecyclerView mRecyclerView;
    ArrayList<GetRequestResult> mList;
    RequestsAdapter mAdapter;
    GetRequestViewModel getRequestViewModel;
    SessionManagement mSessionManagement;

    LayoutInflater mLayoutInflater;
    private PopupWindow mDropDown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data binding inflates the layout and supplies menu, progressBar and notRequestsYet,
        // which the other methods use.
        mBinding = DataBindingUtil.setContentView(ManageRequestsActivity.this, R.layout.activity_manage_requests);
        mSessionManagement = new SessionManagement(ManageRequestsActivity.this);

        // Order matters: the RecyclerView needs its adapter and layout manager, and the view model
        // needs its web service, before subscribeToUI sends a fetch and sets adapters from its
        // observer.
        intiRV();
        obtainViewModel();
        subscribeToUI();

        mBinding.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intiPopUpWindow();
            }
        });
    }

    /**
     * Builds and shows a new popup on each tap. If any step throws, the exception is printed and
     * swallowed, and the method returns whatever mDropDown held before.
     */
    private PopupWindow intiPopUpWindow() {
        try {
            mLayoutInflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = mLayoutInflater.inflate(R.layout.pop_up_menu, null);

            // status filters in the popup layout
            TextView mWaitedTV = layout.findViewById(R.id.waited);
            TextView mWaiting_paymentTV = layout.findViewById(R.id.wait_payment);
            TextView mWaiting_receiveTV = layout.findViewById(R.id.wait_receive);
            TextView mDoneTV = layout.findViewById(R.id.done);

            // Each entry maps to a status code: waited 1, waiting payment 2, waiting receive 3,
            // done 4. These are the codes RequestsAdapter uses to choose its status labels.
            mWaitedTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeToUIByStatus(1);
                    mDropDown.dismiss();
                }
            });
            mWaiting_paymentTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeToUIByStatus(2);
                    mDropDown.dismiss();
                }
            });

            mWaiting_receiveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeToUIByStatus(3);
                    mDropDown.dismiss();
                }
            });

            mDoneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeToUIByStatus(4);
                    mDropDown.dismiss();
                }
            });

            // call measure before we can rely on rendered views getMeasuredWidth()/Height()
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // width and height are fixed in dp, scaled by the screen density
            float scale = this.getResources().getDisplayMetrics().density;
            // Sizes are in pixels, so a density of 2.0 gives a 400 by 440 popup. The last argument
            // makes the popup focusable.
            mDropDown = new PopupWindow(
                    layout,
                    (int)(200 * scale),
                    (int)(220 * scale), // forced height according to majority of your items
                    true
            );

            getResources().getDrawable(R.drawable.custom_shape_default);
            // show the pop up

            mDropDown.showAsDropDown(mBinding.menu, 15, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDropDown;
    }

    /**
     * ViewModelProviders.of scopes the view model to this activity, so it survives configuration
     * changes. The web service must be set before any getRequest call.
     */
    private void obtainViewModel() {
        getRequestViewModel = ViewModelProviders.of(ManageRequestsActivity.this).get(GetRequestViewModel.class);
        getRequestViewModel.setWebService(InjectorUtils.provideCVWebService());
    }

    private void subscribeToUI() {
        mBinding.progressBar.setVisibility(View.VISIBLE);
        // The token is read from the session map under "key_token"; if that key is absent, string
        // concatenation sends "Bearer null".
        getRequestViewModel.getRequest("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"));
        getRequestViewModel.getmList().observe(this, new Observer<GetRequestResponse>() {
            @Override
            public void onChanged(GetRequestResponse getRequestResponse) {
                // On success the response's result becomes mList, and a fresh adapter is set
                // instead of notifying the old one. The cast requires getResult to return an
                // ArrayList. An empty result shows the no-requests text, and any other size clears
                // it.
                if (getRequestResponse.getStatus()) {
                    mList = new ArrayList<>();
                    mList = (ArrayList<GetRequestResult>) getRequestResponse.getResult();
                    mAdapter = new RequestsAdapter(mList, ManageRequestsActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mBinding.progressBar.setVisibility(View.INVISIBLE);

                    if (mList.size() == 0)
                        mBinding.notRequestsYet.setText("لم يتم اضافه طلبات بعد..");
                    else
                        mBinding.notRequestsYet.setText("");
                } else {
                    // On failure only the spinner is hidden and a snackbar shown, so the list
                    // already on screen stays unchanged.
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "no result");
                }
            }
        });
    }


    /**
     * Follows the same flow as subscribeToUI, but fetches only requests with the given status
     * code. Its empty-list message says that this category has no requests.
     */
    private void subscribeToUIByStatus(int state) {
        mBinding.progressBar.setVisibility(View.VISIBLE);
        getRequestViewModel.getRequestByStatus("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"), state);
        getRequestViewModel.getmList().observe(this, new Observer<GetRequestResponse>() {
            @Override
            public void onChanged(GetRequestResponse getRequestResponse) {
                if (getRequestResponse.getStatus()) {
                    mList = new ArrayList<>();
                    mList = (ArrayList<GetRequestResult>) getRequestResponse.getResult();
                    mAdapter = new RequestsAdapter(mList, ManageRequestsActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    if (mList.size() == 0)
                        mBinding.notRequestsYet.setText("ليس هناك طلبات فى هذه الفئه");
                    else
                        mBinding.notRequestsYet.setText("");
                } else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);

                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "no result");
                }
            }
        });
    }

    /**
     * Starts with an empty list so the RecyclerView has an adapter and layout manager before any
     * data arrives.
     */
    private void intiRV() {
        mRecyclerView = findViewById(R.id.manage_requests_rv);
        mList = new ArrayList<>();
        mAdapter = new RequestsAdapter(mList, ManageRequestsActivity.this);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ManageRequestsActivity.this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Does not call super, so the activity does not finish in the usual way. Instead it starts
     * HomeActivity with CLEAR_TOP, which removes the activities above an existing HomeActivity in
     * the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ManageRequestsActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
