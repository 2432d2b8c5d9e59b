/*
 * Empty model class with no fields or methods.
 */
package com.lanneza.settings.changePass.model;

public class Result {

}
