/*
 * Typed server reply to a contact message, with an untyped Object result.
 */
package com.lanneza.settings.contactUs.model;

import com.lanneza.common.model.BaseResponse;

public class ContactUsResponse extends BaseResponse<Object> {
}
