/*
 * Gson target shared by the cities and the areas calls.
 */
package com.lanneza.city_area.CityAreaModel;

import java.util.List;

import com.lanneza.common.model.BaseResponse;

public class CityAreaResponse extends BaseResponse<List<CityAreaResult>> {
}
