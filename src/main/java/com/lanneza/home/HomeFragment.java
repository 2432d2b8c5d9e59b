/*
 * Shows the home screen: a horizontal strip of pending requests (status 1) with arrow buttons, an
 * auto-scrolling strip of providers, and a notification badge refreshed by polling. Three
 * fragment-scoped view models fetch data with the session's bearer token and deliver answers
 * through LiveData observers that rebuild the adapters. onCreateView runs first: it obtains the
 * view models, builds the pending strip and registers its observer. Each onResume then restarts
 * the 10 s notification poll and, when the network check passes, re-requests pending requests and
 * rebuilds the providers strip. Two main-looper handlers keep the scroll loop and the polling
 * apart so each can be cleared on its own, and binding clicks open the category, manage and
 * notification screens.
 */
package com.lanneza.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.FragmentHomeBinding;
import com.lanneza.home.addRequest.categories.view.CategoryActivity;
import com.lanneza.home.addRequest.providers.model.GetProviderResponse;
import com.lanneza.home.addRequest.providers.model.GetProvidersResult;
import com.lanneza.home.addRequest.providers.viewModel.ProvidersViewModel;
import com.lanneza.home.manageRequests.model.GetRequestResponse;
import com.lanneza.home.manageRequests.model.GetRequestResult;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.home.manageRequests.viewModel.GetRequestViewModel;
import com.lanneza.home.notifications.model.GetNotificationsResponse;
import com.lanneza.home.notifications.model.GetNotificationsResult;
import com.lanneza.home.notifications.view.NotificationsActivity;
import com.lanneza.home.notifications.viewModel.GetNotificationsViewModel;
import com.lanneza.home.pendingRequests.PendingRequestsAdapter;
import com.lanneza.home.successPartners.HomeModel;
import com.lanneza.home.successPartners.view.SuccessPartnersAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment  implements HomeClickListener {


    /**
     * Carries only the provider-strip scroll loop and its restart callbacks, so onDestroyView can
     * clear it wholesale without touching the notification poll on mHandler.
     */
    final Handler mScrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries only the notification poll; the three click handlers clear it wholesale, which
     * leaves the scroll loop on mScrollHandler running.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in obtainViewModel. subscribeToUI, onResume and intiRV_providers call into these, so
     * obtainViewModel has to run before any of them.
     */
    ProvidersViewModel providersViewModel;
    GetRequestViewModel getRequestViewModel;
    GetNotificationsViewModel getNotificationsViewModel;
    RecyclerView requestRecyclerView;
    ArrayList<GetRequestResult> getRequestsList;
    ArrayList<GetNotificationsResult> getNotificationsList;
    FragmentHomeBinding mBinding;
    /**
     * Root of the binding, kept so intiRV_providers and intiRV_waitList can look up their
     * RecyclerViews by id.
     */
    View view;
    SessionManagement mSessionManagement;
    RecyclerView mRecyclerView;
    SuccessPartnersAdapter mAdapter;
    ArrayList<HomeModel> mList;
    /**
     * Replaced by each successful provider answer; mAdapter wraps the latest list and is the
     * adapter that the scroll restart reattaches.
     */
    ArrayList<GetProvidersResult> mProviderList;
    PendingRequestsAdapter pendingRequestsAdapter;
    /**
     * Auto-scroll loop for the providers strip. Each tick moves it 60 px right and reposts itself
     * after 20 ms, about 3000 px per second. It runs until mScrollHandler.removeCallbacks stops it, at
     * the latest when the view is destroyed.
     */
    final Runnable SCROLLING_RUNNABLE = new Runnable() {
        @Override
        public void run() {
                mRecyclerView.smoothScrollBy(60, 0);
            mScrollHandler.postDelayed(this, 20);
        }
    };

    /**
     * Polls notifications every 10 s, with the first run 10 s after each resume. The runnable
     * reposts itself on mHandler, so it repeats until removeCallbacksAndMessages(null) clears
     * that handler when one of the click handlers opens another screen.
     */
    final Runnable NOTIFICATIONS_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            // The repost follows the request call, so the next tick is timed from when this one
            // ran, not from when an answer arrives.
            subscribeToNotificationUI();
            mHandler.postDelayed(this, 10000);
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);
        view = mBinding.getRoot();
        mSessionManagement = new SessionManagement(getActivity());
        // The badge reads 0 until the first notification answer, which can come no sooner than the
        // first poll 10 s after onResume.
        mBinding.notificationCount.setText(String.valueOf(0));
        obtainViewModel();
        // Gives the pending strip an empty adapter and a horizontal LinearLayoutManager before any
        // data arrives; the arrow listeners below cast that layout manager and would fail on
        // another type.
        intiRV_waitList();
        mBinding.imgRightScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one item past the last visible one. For example, if items 2 to 4 show, it
                // scrolls to 5 so one new item comes in from the right.
                int lastpos = ((LinearLayoutManager) requestRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                requestRecyclerView.smoothScrollToPosition(lastpos + 1);

            }
        });
        mBinding.imgLeftScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On an empty list this gives -1 (RecyclerView.NO_POSITION), which falls to the
                // else branch and scrolls to 0 rather than to a negative position. For example, if
                // item 3 is first visible, it scrolls to 2.
                int firstpos = ((LinearLayoutManager) requestRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstpos > 0) {
                    requestRecyclerView.smoothScrollToPosition(firstpos - 1);

                } else {
                    requestRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        // On first display onResume also requests status 1 when the network check passes, so the
        // observer registered here can receive two answers.
        subscribeToUI();
        // Exposes this fragment to the layout as its onClickCall variable, a HomeClickListener
        // whose three callbacks are defined below.
        mBinding.setOnClickCall(this);


        return view;
    }


    private void subscribeToNotificationUI() {
        // The token is read from session data on every tick, so a token changed in the session is
        // used by the next poll.
        getNotificationsViewModel.getNotifications("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"));
        // The observer of the first poll takes the answers of the later ones.
        if (getNotificationsViewModel.getmList().hasObservers()) return;
        // Observed with the fragment itself rather than the view lifecycle, so this single
        // observer outlives view recreation.
        getNotificationsViewModel.getmList().observe(HomeFragment.this, new Observer<GetNotificationsResponse>() {
            @Override
            public void onChanged(GetNotificationsResponse result) {
                // A false status leaves the badge as it was.
                if (result.getStatus()) {
                    getNotificationsList = new ArrayList<>();
                    getNotificationsList = (ArrayList<GetNotificationsResult>) result.getResult();
                    //saving all notification count
                    mSessionManagement.saveNotificationCount(getNotificationsList.size());
                    //checking if any notification came
                    if (mSessionManagement.getNotificationCount().get("key_last_count") == mSessionManagement.getNotificationCount().get("key_count")) {
                        //no new notifications came
                        mBinding.notificationCount.setText(String.valueOf(0));
                    } else if (mSessionManagement.getNotificationCount().get("key_last_count") != mSessionManagement.getNotificationCount().get("key_count")) {
                        //new notification came, show only the new ones
                        int count = mSessionManagement.getNotificationCount().get("key_count") - mSessionManagement.getNotificationCount().get("key_last_count");
                        // Example: key_last_count 5 and key_count 8 puts 3 on the badge.
                        mBinding.notificationCount.setText(String.valueOf(count));
                    }
                }
            }
        });
    }

    private void subscribeToUI() {
        // When the check fails, no request is made, but the observer below is still registered, so
        // a later request from onResume can still fill the strip.
        if (AppUtilities.getInstance().checkNetWorkToast(getActivity())) {
            mBinding.progressBar.setVisibility(View.VISIBLE);
            getRequestViewModel.getRequestByStatus("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"), 1);
        } else {
            // Reuses the empty-list text view for the offline message.
            mBinding.notRequestsYet.setText("لا يوجد إنترنت");
        }

        // Bound to the view lifecycle, so the observer goes away with the view and the next
        // onCreateView registers a fresh one for the new binding.
        getRequestViewModel.getmList().observe(getViewLifecycleOwner(), new Observer<GetRequestResponse>() {
            @Override
            public void onChanged(GetRequestResponse result) {
                mBinding.progressBar.setVisibility(View.INVISIBLE);
                if (result.getStatus()) {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    getRequestsList = new ArrayList<>();
                    getRequestsList = (ArrayList<GetRequestResult>) result.getResult();
                    // Each answer builds a new adapter over the returned list instead of updating
                    // the old one.
                    pendingRequestsAdapter = new PendingRequestsAdapter(getRequestsList, getActivity());
                    requestRecyclerView.setAdapter(pendingRequestsAdapter);

                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    // An empty result leaves the strip blank and shows the no-pending message; a
                    // non-empty one clears that text.
                    if (getRequestsList.size() == 0) {
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        mBinding.notRequestsYet.setText("لا توجد طلبات قيد الانتظار");
                    } else {
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        mBinding.notRequestsYet.setText("");
                    }


                } else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    // A false status keeps the previous adapter and list on screen.
                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "no result");
                }


            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single poll chain; without it, every resume would add another 10
        // s loop on mHandler.
        mHandler.removeCallbacks(NOTIFICATIONS_RUNNABLE);
        mHandler.postDelayed(NOTIFICATIONS_RUNNABLE, 10000);

        // Both the pending refresh and the providers strip depend on this check. When it fails,
        // the strip is not set up on this resume and no auto-scroll starts.
        if (AppUtilities.getInstance().checkNetWorkToast(getActivity())) {
            getRequestViewModel.getRequestByStatus("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"), 1);
            intiRV_providers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The auto-scroll loop and its pending restarts end with the strip.
        mScrollHandler.removeCallbacksAndMessages(null);
    }

    private void intiRV_providers() {
        // Looked up again on each resume; it is the same RecyclerView until the view is destroyed.
        mRecyclerView = view.findViewById(R.id.home_rv);
        // Providers are requested with the argument 21 and the session token on every call.
        providersViewModel.getProviders(21, "Bearer " + mSessionManagement.getUserSignUpData().get("key_token"));
        // One observer, bound to the view, takes the answers of every resume.
        providersViewModel.getmList().removeObservers(getViewLifecycleOwner());
        providersViewModel.getmList().observe(getViewLifecycleOwner(), new Observer<GetProviderResponse>() {
            @Override
            public void onChanged(GetProviderResponse data) {
                // A false status keeps the previous adapter.
                if (data.getStatus()) {
                    mProviderList = new ArrayList<>();
                    mProviderList = (ArrayList<GetProvidersResult>) data.getResult();
                    mAdapter = new SuccessPartnersAdapter(mProviderList, getActivity());
                    mRecyclerView.setAdapter(mAdapter);
                }


            }
        });

        final LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setReverseLayout(false);
        //setting it to recycler view
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Clearing first keeps one end-of-strip listener however many times onResume calls this
        // method; otherwise each listener would post its own restart.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // When the last provider is fully visible, the loop stops. After 2 s the adapter
                // is detached and reattached, which returns the strip to its start, and scrolling
                // resumes 1 s later, once however many of these callbacks came.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() ==
                        mLayoutManager.getItemCount() - 1) {
                    // reached the end!
                    mScrollHandler.removeCallbacks(SCROLLING_RUNNABLE);
                    mScrollHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mRecyclerView.setAdapter(null);
                            mRecyclerView.setAdapter(mAdapter);
                            // Removing before posting keeps a single scroll loop even when several
                            // end callbacks each posted a restart.
                            mScrollHandler.removeCallbacks(SCROLLING_RUNNABLE);
                            mScrollHandler.postDelayed(SCROLLING_RUNNABLE, 1000);
                        }
                    }, 2000);
                }
            }
        });
        // Auto-scroll starts 1 s after the strip is set up. Each resume starts it again.
        mScrollHandler.removeCallbacks(SCROLLING_RUNNABLE);
        mScrollHandler.postDelayed(SCROLLING_RUNNABLE, 1000);


    }


    private void intiRV_waitList() {
        requestRecyclerView = view.findViewById(R.id.home_rv_pending);
        // A fresh empty list gives the adapter something to bind before the first answer replaces
        // it.
        getRequestsList = new ArrayList<>();
        pendingRequestsAdapter = new PendingRequestsAdapter(getRequestsList, getActivity());
        requestRecyclerView.setAdapter(pendingRequestsAdapter);
        final LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        requestRecyclerView.setLayoutManager(mLayoutManager);
    }


    /**
     * Sets the arrow buttons from the visible positions. If item 0 is first visible, the left
     * arrow is hidden and the right one shown. Otherwise, only when the last visible item is 0,
     * the right arrow is hidden and the left one shown. With pos true, it also scrolls back to
     * item 0.
     */
    private void handleArrows(boolean pos) {
        int firstpos = ((LinearLayoutManager) requestRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstpos == 0) {
            mBinding.imgLeftScroll.setVisibility(View.GONE);
            mBinding.imgRightScroll.setVisibility(View.VISIBLE);
        } else {
            int lastpos = ((LinearLayoutManager) requestRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastpos == 0) {
                mBinding.imgRightScroll.setVisibility(View.GONE);
                mBinding.imgLeftScroll.setVisibility(View.VISIBLE);

            }

        }
        if (pos) {
            requestRecyclerView.smoothScrollToPosition(0);
        }

    }

    @Override
    public void onAddRequestClick() {
        // Only the screen class is set on the intent, with no extras.
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        startActivity(intent);
        // Stops the notification polling before leaving. The auto-scroll on mScrollHandler is left
        // running.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onManageRequest() {
        Intent intent = new Intent(getActivity(), ManageRequestsActivity.class);
        startActivity(intent);
        // As in onAddRequestClick, polling stops on leaving, and onResume starts it again on
        // return.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNotificationClick() {

        // Clears the stored counts before opening the list, and the badge shows 0 at once rather
        // than after the next poll.
        mSessionManagement.removeNotificationCount();
        mBinding.notificationCount.setText(String.valueOf(0));
        Intent intent = new Intent(getActivity(), NotificationsActivity.class);
        startActivity(intent);
        mHandler.removeCallbacksAndMessages(null);

    }

    void obtainViewModel() {
        // of(this) ties the view models to the fragment, not its view, so they and their LiveData
        // survive view recreation. setWebService gives each one the service from InjectorUtils
        // before any request is made.
        getRequestViewModel = ViewModelProviders.of(this).get(GetRequestViewModel.class);
        getRequestViewModel.setWebService(InjectorUtils.provideCVWebService());

        getNotificationsViewModel = ViewModelProviders.of(this).get(GetNotificationsViewModel.class);
        getNotificationsViewModel.setWebService(InjectorUtils.provideCVWebService());

        providersViewModel = ViewModelProviders.of(this).get(ProvidersViewModel.class);
        providersViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
