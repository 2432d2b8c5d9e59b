/*
 * Typed server reply whose result is a list of notifications.
 */
package com.lanneza.home.notifications.model;

import java.util.List;

import com.lanneza.common.model.BaseResponse;

public class GetNotificationsResponse extends BaseResponse<List<GetNotificationsResult>> {
}
