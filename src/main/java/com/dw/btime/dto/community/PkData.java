/*
 * Groups PkArgument sides under a subject and a tid. The arguments list is passed in and out by
 * reference and may be null when absent.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PkData implements Serializable {
    private List<PkArgument> arguments;
    private String           subject;
    private Long             tid;

    public List<PkArgument> getArguments() {
        return arguments;
    }

    public void setArguments(List<PkArgument> arguments) {
        this.arguments = arguments;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }
}
