/*
 * Builds the intent that returns to MainHomeTabActivity after a QR-code invitation, with extras
 * derived from the invitation type and baby. Types 3 and 4 mark a new baby, and types 2 and 4 mark
 * adding a relationship. A missing type counts as 0 and sets neither flag.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.Intent;

import com.dw.baby.dto.BabyData;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.dto.baby.InvitationRelativeRes;

public class QrCodeInviteUtils {
    public static final String EXTRA_ADD_BABY_FROM_QRCODE = "extra_add_baby_from_qrcode";
    public static final String EXTRA_ADD_RELATIVESHIP_FROM_QRCODE = "extra_add_relativeship_from_qrcode";

    public static Intent generateQrCodeIntent(Context context, InvitationRelativeRes res) {
        if (res == null) {
            return null;
        }
        int type = res.getType() == null ? 0 : res.getType();
        BabyData babyData = res.getBabyData();
        boolean isNewBaby = (type == 3 || type == 4);
        boolean addRelativeship = (type == 4 || type == 2);
        Intent intent = new Intent(context, MainHomeTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(EXTRA_ADD_BABY_FROM_QRCODE, true);
        intent.putExtra("invite_is_new_baby", isNewBaby);
        intent.putExtra(EXTRA_ADD_RELATIVESHIP_FROM_QRCODE, addRelativeship);
        // -1 stands for no baby or no baby ID.
        long bid = babyData == null || babyData.getBID() == null ? -1 : babyData.getBID();
        intent.putExtra("bid", bid);
        intent.putExtra("is_accept_invite", true);
        return intent;
    }
}
