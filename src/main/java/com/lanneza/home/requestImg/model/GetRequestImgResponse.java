/*
 * Typed server reply carrying a single request in GetRequestResult's shape.
 */
package com.lanneza.home.requestImg.model;

import com.lanneza.common.model.BaseResponse;
import com.lanneza.home.manageRequests.model.GetRequestResult;

public class GetRequestImgResponse extends BaseResponse<GetRequestResult> {
}
