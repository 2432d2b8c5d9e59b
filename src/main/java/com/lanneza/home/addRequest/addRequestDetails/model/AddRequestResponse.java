/*
 * Answer to the requests POST, carrying one GetRequestResult.
 */
package com.lanneza.home.addRequest.addRequestDetails.model;

import com.lanneza.common.model.BaseResponse;
import com.lanneza.home.manageRequests.model.GetRequestResult;

public class AddRequestResponse extends BaseResponse<GetRequestResult> {
}
