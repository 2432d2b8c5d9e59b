/*
 * Typed server reply whose result is a list of providers.
 */
package com.lanneza.home.addRequest.providers.model;

import java.util.List;

import com.lanneza.common.model.BaseResponse;

public class GetProviderResponse extends BaseResponse<List<GetProvidersResult>> {
}
