/*
 * Concrete BaseDao that DataBaseHelper uses to create tables; its conversion hook reacts only to
 * UploadTaskConfig objects.
 */
package com.dranoria.upload.dao;

import android.content.ContentValues;

import com.dranoria.upload.config.UploadTaskConfig;

public class UploadDao extends BaseDao {
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        if (obj instanceof UploadTaskConfig) {
            UploadTaskConfig config = (UploadTaskConfig) obj;
            values = new ContentValues();
        }
    }
}
