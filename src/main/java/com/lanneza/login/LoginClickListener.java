/*
 * Declares two no-argument callbacks: LoginFragment's versions check and submit a login, and open
 * the password-reset screen.
 */
package com.lanneza.login;

public interface LoginClickListener {
    void onClick();
    void onForgetPass();
}
