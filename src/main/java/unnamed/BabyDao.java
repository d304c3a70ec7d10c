/*
 * Deprecated singleton data-access object over the "TbBaby" table. It offers only a read of every
 * row as BabyData and a delete of every row, and both hold the instance lock.
 */
package unnamed;

import android.content.ContentValues;

import com.dw.baby.dto.BabyData;
import com.dw.btime.config.dao.BaseDao;

import java.util.ArrayList;

@Deprecated
public class BabyDao extends BaseDao {

    private static BabyDao mInstance;

    /**
     * Created on the first call, and later calls return the same instance.
     */
    public static BabyDao getInstance() {
        if (mInstance == null) {
            mInstance = new BabyDao();
        }
        return mInstance;
    }

    private BabyDao() {

    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {

    }

    public synchronized ArrayList<BabyData> getBabies() {
        String table = "TbBaby";
        return queryList(table, null, null, null, null, BabyData.class);
    }

    public synchronized void clearBabies() {
        String table = "TbBaby";
        deleteAll(table);
    }

}
