/*
 * Answer to a sent text or image message, carrying one GetMsgResult.
 */
package com.lanneza.chat.sendMsg.model;

import com.lanneza.chat.model.GetMsgResult;
import com.lanneza.common.model.BaseResponse;

public class SendMsgResponse extends BaseResponse<GetMsgResult> {
}
