/*
 * Immutable onboarding page data: both values are set once in the constructor and never change.
 */
package com.lanneza.introScreen;

/**
 * One onboarding page: its text and its image resource.
 */
public class OnBoardingItem {
    private final String onBoardingText;
    /**
     * An Android resource id such as a drawable's, not pixel data; 0 never names a resource.
     */
    private final int onBoardingImage;

    public OnBoardingItem(String onBoardingText, int onBoardingImage) {
        this.onBoardingText = onBoardingText;
        this.onBoardingImage = onBoardingImage;
    }

    public String getOnBoardingText() {
        return onBoardingText;
    }

    public int getOnBoardingImage() {
        return onBoardingImage;
    }
}
