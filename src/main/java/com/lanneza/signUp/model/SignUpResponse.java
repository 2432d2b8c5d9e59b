/*
 * Typed server reply carrying the signed-up or logged-in account as a SignUpResult.
 */
package com.lanneza.signUp.model;

import com.lanneza.common.model.BaseResponse;

public class SignUpResponse extends BaseResponse<SignUpResult> {
}
