/*
 * Clears rows from tables held by older app databases, depending on the database version being
 * upgraded from. Each threshold block empties its tables when oldVersion is positive and below
 * that block's threshold. The lower the old version, the more blocks run.
 */
package com.dw.btime.engine.dao;

import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;

public class DeleteDaoHelper {
    public static void deleteUselessDB(int oldVersion) {
        // An oldVersion of 0 or less skips every block. For example, oldVersion 1200 skips the
        // blocks for 490, 1010 and 1180, and runs those for 1240, 1320 and 1340.
        if (oldVersion > 0 && oldVersion < 490) {
            try {
                // Each block fetches the writable database from the engine's database helper
                // again.
                SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
                // delete with a null where clause removes all rows but keeps the table itself.
                db.delete("TbRelativeRec", null, null);
                db.delete("TbRelativeRecUser", null, null);
                db.delete("TbInteractionMsg", null, null);
                db.delete("TbCommunityItemData", null, null);
                db.delete("TbCommunityUser", null, null);
                db.delete("IdeaUser", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion > 0 && oldVersion < 1010) {
            try {
                SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
                db.delete("TbTagData", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion > 0 && oldVersion < 1180) {
            try {
                SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
                db.delete("TbParentingTaskPro", null, null);
                db.delete("TbParentAstCellItem", null, null);
                db.delete("TbAssistantTask", null, null);
                db.delete("TbParentAssistTip", null, null);
                db.delete("TbParentBabyData", null, null);
                db.delete("TbParentingCard", null, null);
                db.delete("TbParentAssistTaskInfo", null, null);
                db.delete("TbPgntTool", null, null);
                db.delete("TbTreasuryArtCommMsgUser", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion > 0 && oldVersion < 1240) {
            try {
                SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
                db.delete("TbParentTask", null, null);
                db.delete("TbParentingBaby", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion > 0 && oldVersion < 1320) {
            try {
                SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
                db.delete("TbParentingTool", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion > 0 && oldVersion < 1340) {
            try {
                SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
                db.delete("TbVaccineEx", null, null);
                db.delete("TbVaccine", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
