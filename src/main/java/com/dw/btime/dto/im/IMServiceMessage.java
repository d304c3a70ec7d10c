/*
 * Holds one service message with agent and user ids, a direction, message and service type codes,
 * status and timing, as a serializable bean whose accessors only read and write fields.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMServiceMessage implements Serializable {
    /**
     * Java serialization compares this value on read, so changing it makes IMServiceMessage data
     * serialized earlier unreadable.
     */
    private static final long serialVersionUID = 6357379998213450639L;

    /**
     * agentId and userId are boxed Long ids, so compare them with equals, since == only holds for
     * cached small values.
     */
    private Long agentId;
    private String content;
    private Long creationDate;
    /**
     * direction, messageType, serviceType and status are all boxed Integer codes with no
     * validation here, and unboxing any of them when null throws NullPointerException.
     */
    private Integer direction;
    private Integer messageType;
    private Long mid;
    private Integer postProc;
    private Integer serviceType;
    private Integer status;
    private Long userId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getPostProc() {
        return postProc;
    }

    public void setPostProc(Integer postProc) {
        this.postProc = postProc;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
