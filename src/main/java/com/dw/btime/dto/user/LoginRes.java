/*
 * Extends CommonRes with a login result: the user id, a nested UserData object, a cancellation
 * date and a new-user flag. All values are stored and returned as given.
 */
package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.Date;

public class LoginRes extends CommonRes {
    /**
     * A fixed serialVersionUID keeps Java serialization matching across versions of this class
     * when fields are added.
     */
    private static final long serialVersionUID = -8356633425064765267L;
    private Long uid;
    private UserData userData;
    private Date cancellationDate;
    private Boolean newUser;

    /**
     * This returns a Boolean, not a boolean, so it can be null. A caller that unboxes it without a
     * null check throws NullPointerException.
     */
    public Boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(Boolean newUser) {
        this.newUser = newUser;
    }

    /**
     * The accessors are named getUID and setUID, not getUid. Bean-style introspection therefore
     * reports the property as "UID", while the field is named uid.
     */
    public Long getUID() {
        return this.uid;
    }

    public void setUID(Long uid) {
        this.uid = uid;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public Date getCancellationDate() {
        return cancellationDate;
    }

    public void setCancellationDate(Date cancellationDate) {
        this.cancellationDate = cancellationDate;
    }
}
