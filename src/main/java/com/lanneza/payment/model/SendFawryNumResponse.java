/*
 * Typed server reply to sending the fawry number, with an untyped result.
 */
package com.lanneza.payment.model;

import com.lanneza.common.model.BaseResponse;

public class SendFawryNumResponse extends BaseResponse<Object> {
}
