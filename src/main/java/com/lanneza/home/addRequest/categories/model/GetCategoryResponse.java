/*
 * Typed server reply whose result is a list of categories; getGetCategoryResult simply returns
 * getResult.
 */
package com.lanneza.home.addRequest.categories.model;

import com.lanneza.common.model.BaseResponse;

import java.util.List;

public class GetCategoryResponse extends BaseResponse<List<GetCategoryResult>> {

    public List<GetCategoryResult> getGetCategoryResult() {
        return getResult();
    }
}
