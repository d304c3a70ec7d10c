/*
 * Pairs a subject with the CategoryPkArgument sides being voted on. The argument list is returned
 * as the same object, not a copy, and may be null.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class CategoryPkData implements Serializable {
    private List<CategoryPkArgument> arguments;
    private String                   subject;

    public List<CategoryPkArgument> getArguments() {
        return arguments;
    }

    public void setArguments(List<CategoryPkArgument> arguments) {
        this.arguments = arguments;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
