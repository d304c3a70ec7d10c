/*
 * Alarm payload with the Integer ids id, aId and rId, Integer alarm and repeat values, and String
 * tag and title. It neither implements Serializable nor extends a base type, and every field may
 * be null.
 */
package com.dw.btime.dto.hardware.im;

public class AISAlarmData {
    private Integer alarm;
    private Integer id;
    private Integer repeat;
    private String  tag;
    private String  title;
    private Integer aId;
    private Integer rId;

    public Integer getAlarm() {
        return alarm;
    }

    public void setAlarm(Integer alarm) {
        this.alarm = alarm;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each accessor is named directly after its field, so getaId, setaId, getrId and setrId keep
     * the lowercase first letter of aId and rId.
     */
    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public Integer getrId() {
        return rId;
    }

    public void setrId(Integer rId) {
        this.rId = rId;
    }
}
