/*
 * Callback that the sign-up layout binding invokes when the sign-up button is pressed.
 */
package com.lanneza.signUp;

public interface SignUpClickListener {
    void onSignUpClick();
}
