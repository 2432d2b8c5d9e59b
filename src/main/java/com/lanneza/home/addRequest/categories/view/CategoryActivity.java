/*
 * Shows the categories fetched through GetCategoryViewModel in a searchable RecyclerView, and goes
 * to HomeActivity on the back arrow. onCreate runs intiRV before subscribeToUI because the
 * observer and the search listener use mRecyclerView and mAdapter. It runs obtainViewModel before
 * subscribeToUI because the fetch goes through the view model's web service. Each successful reply
 * builds a new adapter over a filtered copy of the categories, and typing in the search bar
 * narrows that adapter's list through its Filter.
 */
package com.lanneza.home.addRequest.categories.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.databinding.ActivityCategoryBinding;
import com.lanneza.home.HomeActivity;
import com.lanneza.home.addRequest.AddRequestClickListener;
import com.lanneza.home.addRequest.categories.model.GetCategoryResponse;
import com.lanneza.home.addRequest.categories.model.GetCategoryResult;
import com.lanneza.home.addRequest.categories.viewModel.GetCategoryViewModel;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity implements AddRequestClickListener {
    ActivityCategoryBinding mBinding;
    GetCategoryViewModel getCategoryViewModel;
    /**
     * Shared by reference with the current adapter, whose filter clears and refills this same
     * list.
     */
    ArrayList<GetCategoryResult> mList;
    CategoryResultsAdapter mAdapter;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_category);
        intiRV();
        obtainViewModel();
        subscribeToUI();
        mBinding.setOnCallClick(this);

        mBinding.searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Acts on whichever adapter is current, so after a reply the search applies to the
                // new one; filtering runs in the background and the result is published on the
                // main thread.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void subscribeToUI() {
        // The spinner stays visible until the first reply hides it, whether that reply succeeds or
        // not.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        // The fetch starts before the observer is attached; a value set in between is still
        // delivered, because LiveData hands its latest value to a newly active observer.
        getCategoryViewModel.getCategories();
        getCategoryViewModel.getmList().observe(this, new Observer<GetCategoryResponse>() {
            @Override
            public void onChanged(GetCategoryResponse getCategoryResponse) {
                if (getCategoryResponse.getStatus()) {
                    mList = new ArrayList<>();
                    // A copy of the response's list, which stays whole for a later replay, such as
                    // after a rotation. The empty list created on the line above is discarded.
                    mList = new ArrayList<>(getCategoryResponse.getGetCategoryResult());
                    // category 21 is not listed
                    for (int i =0 ; i<mList.size();i++){
                        // Entries are removed in place from the copy.
                        if ( mList.get(i).getId()==21){
                            // For example, ids [3, 21, 7] become [3, 7].
                            mList.remove(i);
                        }
                    }
                    // A fresh adapter is built for every reply, so the filter's snapshot is taken
                    // from the latest list.
                    mAdapter = new CategoryResultsAdapter(mList, CategoryActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    // A reply whose only entries had id 21 counts as empty here and shows the
                    // message.
                    if (mList.size() ==0)
                        mBinding.notRequestsYet.setText("لم يتم اضافه هذا التخصص بعد ");
                } else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    // A reply with a false status leaves the previous adapter and list on screen.
                    AppUtilities.getInstance().showSnackBar(mBinding.addRequestRoot, "no result");
                }
            }

        });
    }

    private void intiRV() {
        mRecyclerView = findViewById(R.id.search_rv);
        // Starts empty so the RecyclerView has an adapter, and the search listener a target,
        // before any reply arrives.
        mList = new ArrayList<>();
        mAdapter = new CategoryResultsAdapter(mList, this);
        mRecyclerView.setAdapter(mAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onBackArrow() {
        // Starts HomeActivity rather than finishing this activity, so this one stays on the back
        // stack.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    void obtainViewModel() {
        // ViewModelProviders returns the same instance across configuration changes, so a rotation
        // keeps the last reply.
        getCategoryViewModel = ViewModelProviders.of(this).get(GetCategoryViewModel.class);
        getCategoryViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
