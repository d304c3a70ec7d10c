/*
 * Carries a habit's content text and Long id, the same pair HDHabit holds alongside its other
 * fields.
 */
package com.dw.btime.dto.hardware.im;

public class AisHabitData {
    private String content;
    private Long   id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
