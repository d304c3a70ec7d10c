// Part of the stand-in for the app's servers (see ApiServer): the file servers' multipart upload
// that the upload service (com.dranoria.upload) uses: /file/init/multipart/upload gives an upload
// tag, /file/multipart/upload/part keeps each part (checked against its md5) by its index, and
// /file/complete/multipart/upload joins the count parts in index order and keeps the file in
// FileArea's store, so it is served back at the URL the app builds from the file data it gets.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.IFile;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MultipartUploadArea extends Area {
    static final String INIT = "/file/init/multipart/upload";
    static final String PART = "/file/multipart/upload/part";
    static final String COMPLETE = "/file/complete/multipart/upload";

    /** upload tag -> the parts received so far, by index */
    final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    MultipartUploadArea(ApiServer server) {
        super(server, INIT, PART, COMPLETE);
    }

    @Override
    protected Object answer(Call call) throws Exception {
        switch (call.path) {
            case INIT: {
                if (FileArea.fileType(Objects.toString(call.param("ext"), "")) == 0) {
                    return Call.error(IFile.ERR_UNSUPPORTED_FILETYPE);
                }
                FileData data = new FileData();
                data.setUploadTag(UUID.randomUUID().toString().replace("-", ""));
                uploads.put(data.getUploadTag(), new TreeMap<>());
                FileDataRes res = new FileDataRes();
                res.setFileData(data);
                return res;
            }
            case PART: {
                Map<Integer, byte[]> parts = uploads.get(Objects.toString(call.param("uploadTag"), ""));
                if (parts == null) {
                    return Call.error(IFile.ERR_BLOCK_FILE_NOT_EXISTED);
                }
                byte[] bytes = FileArea.filePart(call.body, new String[1]);
                String md5 = call.param("md5");
                if (bytes == null || (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(BlockUploadArea.md5(bytes)))) {
                    return Call.error(IFile.ERR_UPLOADFAILURE);
                }
                synchronized (parts) {
                    parts.put(call.param("index", 0), bytes);
                }
                return new CommonRes();
            }
            case COMPLETE: {
                String tag = Objects.toString(call.param("uploadTag"), "");
                Map<Integer, byte[]> parts = uploads.get(tag);
                if (parts == null) {
                    return Call.error(IFile.ERR_BLOCK_FILE_NOT_EXISTED);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                synchronized (parts) {
                    if (parts.size() != call.param("count", 0)) {
                        return Call.error(IFile.ERR_BLOCK_FILE_ASSEMBL_FAILED);
                    }
                    for (byte[] part : parts.values()) {
                        out.write(part);
                    }
                }
                uploads.remove(tag);
                FileData data = server.files.put(out.toByteArray(), Objects.toString(call.param("ext"), ""));
                data.setUploadTag(tag);
                FileDataRes res = new FileDataRes();
                res.setFileData(data);
                return res;
            }
            default:
                return null;
        }
    }
}
