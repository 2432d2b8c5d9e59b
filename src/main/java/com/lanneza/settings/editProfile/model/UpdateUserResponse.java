/*
 * Typed server reply carrying the updated account as a SignUpResult.
 */
package com.lanneza.settings.editProfile.model;

import com.lanneza.common.model.BaseResponse;
import com.lanneza.signUp.model.SignUpResult;

public class UpdateUserResponse extends BaseResponse<SignUpResult> {
}
