/*
 * Message envelope holding a sender uid, a request id, command and message type codes, and a
 * content string. Every field is a boxed wrapper or String left null until set. The content is
 * stored as raw text and is not parsed in this class.
 */
package com.dw.btime.dto.hardware.im;

public class AISBaseMsg {
    private Long sendUid;

    private Integer requestId;

    private Integer cmdType;

    private Integer msgType;

    private String content;

    public Long getSendUid() {
        return sendUid;
    }

    public void setSendUid(Long sendUid) {
        this.sendUid = sendUid;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public Integer getCmdType() {
        return cmdType;
    }

    public void setCmdType(Integer cmdType) {
        this.cmdType = cmdType;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
