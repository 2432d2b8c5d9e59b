/*
 * Typed server reply whose result is a list of requests.
 */
package com.lanneza.home.manageRequests.model;

import java.util.List;

import com.lanneza.common.model.BaseResponse;

public class GetRequestResponse extends BaseResponse<List<GetRequestResult>> {
}
