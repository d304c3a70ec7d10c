/*
 * Saves a chapter's play position off the caller's thread. It first tries to update the stored
 * progress for the set and music ids, and inserts a new record when the update returns zero or
 * less.
 */
package com.dw.btime.common.music;

import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.parent.mgr.ParentAstMgr;

public class BBProgressMgr {
    public static void update(final long setId, final long musicId, final int duration, final int current) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ParentAstMgr mgr = ParentAstMgr.getInstance();
                int progress = mgr.updateChapterProgress(setId, musicId, duration, current);
                if (progress <= 0) {
                    mgr.insertChapterProgress(setId, musicId, duration, current);
                }
            }
        });
    }
}
