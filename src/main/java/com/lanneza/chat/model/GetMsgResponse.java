/*
 * Gson target for the messages call: a list of GetMsgResult.
 */
package com.lanneza.chat.model;

import java.util.List;

import com.lanneza.common.model.BaseResponse;

public class GetMsgResponse extends BaseResponse<List<GetMsgResult>> {
}
