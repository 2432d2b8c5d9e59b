/*
 * Pages through onboarding items, inflating one onboarding_design view for each page and setting
 * that item's image and text. The inflated view itself serves as the page key: instantiateItem
 * adds it to the container and returns it, isViewFromObject matches it by identity, and
 * destroyItem removes it again.
 */
package com.lanneza.introScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lanneza.R;

import java.util.List;

public class IntroViewPagerAdapter extends PagerAdapter {


    private Context mContext;
    private List<OnBoardingItem> mItemList;

    public IntroViewPagerAdapter(Context context, List<OnBoardingItem> mItemList) {
        this.mContext = context;
        this.mItemList = mItemList;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout parameters from the XML, so addView
        // gives the page the container's default parameters.
        View onBoardingLayout = layoutInflater.inflate(R.layout.onboarding_design,null);

        ImageView onBoardingImage = onBoardingLayout.findViewById(R.id.onBoardingImage);
        TextView onBoardingText = onBoardingLayout.findViewById(R.id.onBoardingText);

        onBoardingImage.setImageResource(mItemList.get(position).getOnBoardingImage());
        onBoardingText.setText(mItemList.get(position).getOnBoardingText());


        container.addView(onBoardingLayout);
        return onBoardingLayout;
    }

    @Override
    public int getCount() {
        // Reads the shared list every time, so the page count always equals the current number of
        // items.
        return mItemList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
