/*
 * Typed server reply whose result is this package's Result type.
 */
package com.lanneza.settings.changePass.model;

import com.lanneza.common.model.BaseResponse;

public class UpdatePasswordResponse extends BaseResponse<Result> {
}
