/*
 * Starts the uploader's next pass when none is running; otherwise sets restartRequested so the
 * current pass's finishPrepare starts another.
 */
package com.dw.btime.upload;

class PregnantUploader$7 implements Runnable {
    final PregnantUploader uploader;

    PregnantUploader$7(PregnantUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        if (!this.uploader.running) {
            this.uploader.runUploadTask();
        } else {
            this.uploader.restartRequested = true;
        }
    }
}
