/*
 * Opens the btimeIM.db SQLite file and hands table creation and schema upgrades to each IM DAO
 * singleton, so each table's schema lives in its own DAO. SQLiteOpenHelper calls onCreate once for
 * a new file and onUpgrade when the stored version is below VERSION. Both methods pass the same
 * database to every DAO in turn.
 */
package com.dw.btime.engine.dao.ext;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperEx extends SQLiteOpenHelper {
    /**
     * The DAOs in this package compare oldVersion against the literal 7 instead of this constant,
     * so a new value here is not seen by those checks.
     */
    public final static int VERSION = 7;

    public DatabaseHelperEx(Context context) {
        super(context, "btimeIM.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each DAO creates only its own table, so a new table needs its DAO added both here and in
        // onUpgrade.
        IMUserDao.Instance().onCreate(db);
        IMRoomDao.Instance().onCreate(db);
        IMCommunityDao.Instance().onCreate(db);
        IMRoomUserDao.Instance().onCreate(db);

        IMBabyDataDao.Instance().onCreate(db);
        IMContactQinDao.Instance().onCreate(db);
        IMCollectionDao.Instance().onCreate(db);

        IMUserDetailDao.Instance().onCreate(db);
        IMRecordV1Dao.Instance().onCreate(db);
        IMRoomMsgV1Dao.Instance().onCreate(db);
        IMUserMsgV1Dao.Instance().onCreate(db);
        IMServiceMsgV1Dao.Instance().onCreate(db);
        IMUsualContactV1Dao.Instance().onCreate(db);

        IMContactMemberDao.Instance().onCreate(db);
        IMLitClassDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO decides alone whether to drop and rebuild its table. For oldVersion 3,
        // IMContactMemberDao and IMLitClassDao rebuild their tables, while IMBabyDataDao,
        // IMCollectionDao, IMCommunityDao and IMContactQinDao keep theirs.
        IMUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMCommunityDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomUserDao.Instance().onUpgrade(db, oldVersion, newVersion);

        IMBabyDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMContactQinDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMCollectionDao.Instance().onUpgrade(db, oldVersion, newVersion);

        IMUserDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRecordV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMRoomMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUserMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMServiceMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUsualContactV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);

        IMContactMemberDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMLitClassDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
