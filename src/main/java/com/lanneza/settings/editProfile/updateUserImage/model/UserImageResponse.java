/*
 * Typed server reply carrying the account after an image change, as a SignUpResult.
 */
package com.lanneza.settings.editProfile.updateUserImage.model;

import com.lanneza.common.model.BaseResponse;
import com.lanneza.signUp.model.SignUpResult;

public class UserImageResponse extends BaseResponse<SignUpResult> {
}
