/*
 * Typed server reply to adding a payment, with an untyped Object result.
 */
package com.lanneza.payment.model;

import com.lanneza.common.model.BaseResponse;

public class AddPaymentResponse extends BaseResponse<Object> {
}
