/*
 * Typed server reply whose result is left untyped as Object.
 */
package com.lanneza.login.model;

import com.lanneza.common.model.BaseResponse;

public class ForgetPasswordResponse extends BaseResponse<Object> {
}
