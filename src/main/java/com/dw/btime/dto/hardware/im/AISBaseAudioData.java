/*
 * Minimal audio entry: an aId and a secret set through the constructor, plus an optional play
 * count.
 */
package com.dw.btime.dto.hardware.im;

public class AISBaseAudioData {
    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every instance needs
     * both values when it is created. playCount stays null until setPlayCount is called.
     */
    public AISBaseAudioData(Integer aId, String secret) {
        this.aId = aId;
        this.secret = secret;
    }

    private Integer aId;

    private String secret;

    private Integer playCount;

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
