/*
 * Runs the entry screen: a three-page slider with a tab indicator, a terms link that opens
 * ConditionActivity and a sign-up link that opens SignUpActivity. The login button puts
 * LoginFragment into the container and adds it to the back stack. While the fragment is shown, the
 * login and sign-up buttons are hidden; pressing back makes them visible again.
 */
package com.lanneza.introScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.lanneza.R;
import com.lanneza.databinding.ActivityIntroBinding;
import com.lanneza.login.view.LoginFragment;
import com.lanneza.signUp.view.SignUpActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    ActivityIntroBinding mBinding;
    List<OnBoardingItem> mItemList;
    IntroViewPagerAdapter introViewPagerAdapter;

    @Override
    public void onBackPressed() {
        // Both buttons are shown again whatever back did; if the back stack was empty, super has
        // already begun finishing the activity.
        super.onBackPressed();
        mBinding.loginBtn.setVisibility(View.VISIBLE);
        mBinding.haveNoAccount.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_intro);
        mItemList = new ArrayList<>();
        // The adapter holds this same list object, so the items that initSlider adds later are the
        // pages it shows.
        introViewPagerAdapter = new IntroViewPagerAdapter(this,mItemList );
        initSlider();
        mBinding.termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this,ConditionActivity.class));
            }
        });

        mBinding.loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToBackStack makes back pop the fragment instead of closing the activity, and
                // onBackPressed relies on this to show the buttons again.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment())
                        .addToBackStack(null)
                        .commit();
                // INVISIBLE keeps the buttons' layout space, so the screen does not shift while
                // the fragment is shown.
                mBinding.loginBtn.setVisibility(View.INVISIBLE);
                mBinding.haveNoAccount.setVisibility(View.INVISIBLE);

            }
        });

        mBinding.haveNoAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this,SignUpActivity.class));
            }
        });
    }

    private void initSlider() {
        mItemList.add(new OnBoardingItem("اضف طلبك",R.drawable.ic_description_black_24dp));
        mItemList.add(new OnBoardingItem("ادفع تكلفة الطلب",R.drawable.ic_shopping_cart_black_24dp));
        mItemList.add(new OnBoardingItem("استلم جواب الطلب",R.drawable.ic_assignment_black_24dp));

        // The adapter is attached after the list is filled, so the pager starts with three pages;
        // setupWithViewPager then creates one tab for each page.
        mBinding.viewPager.setAdapter(introViewPagerAdapter);
        mBinding.tabIndicator.setupWithViewPager(mBinding.viewPager);

    }
}
