/*
 * Shows the providers of one category in a vertical list, and on a button tap loads all providers
 * instead. onCreate attaches an empty adapter, obtains the category ViewModel and starts its
 * request, then observes the reply. The button obtains the all-providers ViewModel and runs the
 * same request-then-observe flow against it. Both observers build a new adapter on the returned
 * list and hide the progress bar, or show a snackbar when the status is false. Both requests send
 * the session token read from SessionManagement as a Bearer header.
 */
package com.lanneza.home.addRequest.providers.view;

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
import com.lanneza.databinding.ActivityProvidersBinding;
import com.lanneza.home.addRequest.providers.getAllProviders.viewModel.AllPovidersViewModel;
import com.lanneza.home.addRequest.providers.model.GetProviderResponse;
import com.lanneza.home.addRequest.providers.model.GetProvidersResult;
import com.lanneza.home.addRequest.providers.viewModel.ProvidersViewModel;

import java.util.ArrayList;

public class ProvidersActivity extends AppCompatActivity {

    ActivityProvidersBinding mBinding;
    ProvidersAdapter mAdapter;
    RecyclerView mRecyclerView;
    ProvidersViewModel providersViewModel;
    ArrayList<GetProvidersResult> mList;
    SessionManagement sessionManagement;
    AllPovidersViewModel allPovidersViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_providers);
        // intiRV must run first because it creates sessionManagement, which subscribeToUI reads to
        // build the token.
        intiRV();
        // The web service has to be set on the ViewModel before subscribeToUI enqueues the call
        // through it.
        obtainViewModel();
        subscribeToUI();
        mBinding.allProviders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewModelProviders returns the same instance for this activity on each tap, so
                // repeated taps reuse one LiveData and only send the request again.
                obtainAllProvidersViewModel();
                subscribeToAllProvidersUI();
            }
        });
    }

    private void subscribeToAllProvidersUI() {
        // The bar is hidden again only inside the observer, in both the success and the
        // false-status branch.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        allPovidersViewModel.getAllProviders("Bearer " + sessionManagement.getUserSignUpData().get("key_token"));
        // Observing after enqueue still catches the reply, because the callback runs on the main
        // thread only after this handler returns. A later tap keeps the observer of the first.
        if (allPovidersViewModel.getmList().hasObservers()) return;
        allPovidersViewModel.getmList().observe(this, new Observer<GetProviderResponse>() {
            @Override
            public void onChanged(GetProviderResponse getProviderResponse) {

                if (getProviderResponse.getStatus()) {
                    mList = new ArrayList<>();
                    // A fresh adapter is built on the returned list rather than refilling the
                    // existing one, so the previous list object is dropped.
                    mList = (ArrayList<GetProvidersResult>) getProviderResponse.getResult();
                    mAdapter = new ProvidersAdapter(mList, ProvidersActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    // An empty result shows the message with the no-providers text. A non-empty one
                    // hides the message.
                    if (mList.size() == 0) {
                        mBinding.notRequestsYet.setText("لم يتم توفر الداعمين لهذا التخصص حاليا");
                        mBinding.notRequestsYet.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.notRequestsYet.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mBinding.notRequestsYet.setVisibility(View.INVISIBLE);
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    // On a false status the list and adapter are left untouched, so entries from
                    // an earlier reply stay on screen under the snackbar.
                    AppUtilities.getInstance().showSnackBar(mBinding.providerRoot, "no result");

                }
            }
        });
    }

    private void obtainAllProvidersViewModel() {

        // Scoped to this activity, so the instance and its LiveData outlive configuration changes.
        allPovidersViewModel = ViewModelProviders.of(this).get(AllPovidersViewModel.class);
        allPovidersViewModel.setWebService(InjectorUtils.provideCVWebService());
    }

    private void intiRV() {

        mRecyclerView = findViewById(R.id.providers_rv);
        mList = new ArrayList<>();
        sessionManagement = new SessionManagement(this);
        mAdapter = new ProvidersAdapter(mList, this);
        // An empty adapter is attached up front so the RecyclerView already has one before any
        // reply arrives.
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

    }

    private void subscribeToUI() {
        mBinding.progressBar.setVisibility(View.VISIBLE);
        // category_id comes from the launching intent and falls back to 1 when the extra is
        // absent. For example, an intent without it requests category 1.
        providersViewModel.getProviders(getIntent().getIntExtra("category_id", 1), "Bearer " + sessionManagement.getUserSignUpData().get("key_token"));
        providersViewModel.getmList().observe(this, new Observer<GetProviderResponse>() {
            @Override
            public void onChanged(GetProviderResponse getProviderResponse) {

                if (getProviderResponse.getStatus()) {
                    mList = new ArrayList<>();
                    mList = (ArrayList<GetProvidersResult>) getProviderResponse.getResult();
                    mAdapter = new ProvidersAdapter(mList, ProvidersActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    if (mList.size() == 0) {
                        mBinding.notRequestsYet.setText("لم يتم توفر الداعمين لهذا التخصص حاليا");
                    } else {
                        mBinding.notRequestsYet.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // This path also clears the spinner started above, so a failed or empty reply
                    // does not leave the bar showing.
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    AppUtilities.getInstance().showSnackBar(mBinding.providerRoot, "no result");

                }
            }
        });
    }

    private void obtainViewModel() {
        // Obtained the same way as the all-providers ViewModel, with this activity as scope, and
        // given a web service before any request.
        providersViewModel = ViewModelProviders.of(this).get(ProvidersViewModel.class);
        providersViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
