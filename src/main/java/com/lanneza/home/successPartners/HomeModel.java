package com.lanneza.home.successPartners;

/**
 * One entry of the partners strip. HomeFragment declares a list of it; the strip itself shows
 * the providers of category 21.
 */
public class HomeModel {
}
