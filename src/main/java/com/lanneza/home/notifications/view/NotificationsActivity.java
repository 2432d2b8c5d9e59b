/*
 * Screen that lists the user's notifications. onCreate binds the layout, gives the RecyclerView an
 * empty adapter, gets the view model and its web service, then starts the fetch and observes the
 * result. When the response reports success, the adapter is rebuilt on the returned list, the
 * stored notification counter is cleared and the new count saved, and an empty-state text appears
 * if the list has no items. Otherwise the progress bar is hidden and a snackbar reports no result.
 * The call order in onCreate matters, since subscribeToUi uses the view model that obtainViewModel
 * creates.
 */
package com.lanneza.home.notifications.view;

import android.os.Bundle;
import android.view.View;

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
import com.lanneza.databinding.ActivityNotificationsBinding;
import com.lanneza.home.notifications.model.GetNotificationsResponse;
import com.lanneza.home.notifications.model.GetNotificationsResult;
import com.lanneza.home.notifications.viewModel.GetNotificationsViewModel;

import java.util.ArrayList;

public class NotificationsActivity extends AppCompatActivity {
    GetNotificationsViewModel getNotificationsViewModel;
    ArrayList<GetNotificationsResult> mList;
    NotificationsAdapter mAdapter;
    RecyclerView mRecyclerView;
    ActivityNotificationsBinding mBinding;
    SessionManagement mSessionManagement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_notifications);
        mSessionManagement = new SessionManagement(this);
        // Runs first so the RecyclerView already has a layout manager and an adapter before any
        // data arrives.
        intiRV();
        // Must come before subscribeToUi, which calls getNotifications; that call needs the web
        // service set in here.
        obtainViewModel();

        subscribeToUi();
    }


    private void subscribeToUi() {

        // The bar stays visible until the observer runs; both branches hide it.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        // The token is read from the session under "key_token" and sent with the "Bearer " prefix.
        // A new fetch starts on every onCreate, including a recreation of the screen.
        getNotificationsViewModel.getNotifications("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"));
        // The observer is tied to this activity's lifecycle, so it gets updates only while the
        // screen is active and is removed when the screen is destroyed.
        getNotificationsViewModel.getmList().observe(this, new Observer<GetNotificationsResponse>() {
            @Override
            public void onChanged(final GetNotificationsResponse getNotificationsResponse) {
                // When the status is false, the progress bar is hidden and a snackbar is shown.
                if (getNotificationsResponse.getStatus())
                {
                    mList = new ArrayList<>();
                    // mList now refers to the response's own result list, cast to ArrayList; the
                    // list created just above is discarded.
                    mList = (ArrayList<GetNotificationsResult>) getNotificationsResponse.getResult();


                    // A new adapter is created for each result instead of updating the one made in
                    // intiRV.
                    mAdapter = new NotificationsAdapter(mList, NotificationsActivity.this);
                    mRecyclerView.setAdapter(mAdapter);

                    mSessionManagement.removeNotificationCount();
                    // Stores the number of notifications received; for example, 7 results saves 7.
                    mSessionManagement.saveLastNotificationCount(mList.size());

                    mBinding.progressBar.setVisibility(View.INVISIBLE);

                    // The empty-state text is set only when there are zero results, and is cleared
                    // otherwise so earlier text does not stay.
                    if (mList.size() == 0)
                        mBinding.notNotificationsYet.setText("لم يتم ارسال اشعارات بعد ..");
                    else
                        mBinding.notNotificationsYet.setText("");


                }else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "no result");
                }
            }
        });
    }

    private void obtainViewModel() {
        // ViewModelProviders returns the same instance across configuration changes, so its
        // LiveData keeps the last response.
        getNotificationsViewModel = ViewModelProviders.of(this).get(GetNotificationsViewModel.class);
        getNotificationsViewModel.setWebService(InjectorUtils.provideCVWebService());
    }


    /**
     * Sets a vertical, non-reversed list with an empty adapter so the view has something to show
     * before the fetch finishes.
     */
    private void intiRV() {

        mRecyclerView = findViewById(R.id.notifications_rv);
        mList = new ArrayList<>();
        mAdapter = new NotificationsAdapter(mList, this);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }
}
