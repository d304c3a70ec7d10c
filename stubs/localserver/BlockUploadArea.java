// Part of the stand-in for the app's servers (see ApiServer): the file servers' block upload
// (/file/upload/server/get names this server as the upload server; /file/block/upload/start,
// /file/block/upload, /file/block/upload/end and .../syn/end). A start
// gives a file id and secret; each block is kept by its index; the end joins the blocks in order,
// checks the md5 the app sends, and keeps the file in FileArea's store under that id, so it is
// served back at the URL the app builds. The upload service's multipart paths
// (/file/init/multipart/upload, /file/multipart/upload/part, /file/complete/multipart/upload) do the
// same under an upload tag.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.IFile;
import com.dw.btime.dto.file.UploadServer;
import com.dw.btime.dto.file.UploadServerRes;
import com.dw.core.utils.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BlockUploadArea extends Area {
    /** an upload between its start and end */
    static class Upload {
        final String secret;
        final Map<Integer, byte[]> blocks = new ConcurrentHashMap<>();

        Upload(String secret) {
            this.secret = secret;
        }
    }

    /** fid -> the upload in progress */
    final Map<Long, Upload> uploads = new ConcurrentHashMap<>();

    BlockUploadArea(ApiServer server) {
        super(server, "/file/block/upload", IFile.APIPATH_UPLOAD_SERVER_GET, "/file/init/multipart/upload",
                "/file/multipart/upload/part", "/file/complete/multipart/upload");
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    @Override
    protected Object answer(Call call) throws Exception {
        switch (call.path) {
            case IFile.APIPATH_UPLOAD_SERVER_GET: {
                // the upload server is this one
                UploadServer upload = new UploadServer();
                upload.setServer("http://127.0.0.1:" + server.getPort());
                upload.setArea("local");
                UploadServerRes res = new UploadServerRes();
                res.setServer(upload);
                return res;
            }
            case IFile.APIPATH_BLOCK_UPLOAD_START: {
                FileData data = new FileData();
                data.setFid(newId());
                data.setSecret(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                uploads.put(data.getFid(), new Upload(data.getSecret()));
                FileDataRes res = new FileDataRes();
                res.setFileData(data);
                return res;
            }
            case IFile.APIPATH_BLOCK_UPLOAD: {
                Upload upload = uploads.get(call.param("fid", 0L));
                if (upload == null || !upload.secret.equals(call.param("secret"))) {
                    return Call.error(IFile.ERR_BLOCK_FILE_NOT_EXISTED);
                }
                byte[] bytes = FileArea.filePart(call.body, new String[1]);
                String md5 = call.param("md5");
                if (bytes == null || (md5 != null && !md5.equalsIgnoreCase(md5(bytes)))) {
                    return Call.error(IFile.ERR_UPLOADFAILURE);
                }
                upload.blocks.put(call.param("index", 0), bytes);
                return new CommonRes();
            }
            case IFile.APIPATH_BLOCK_UPLOAD_END:
            case IFile.APIPATH_BLOCK_UPLOAD_SYN_END: {
                long fid = call.param("fid", 0L);
                Upload upload = uploads.get(fid);
                if (upload == null || !upload.secret.equals(call.param("secret"))) {
                    return Call.error(IFile.ERR_BLOCK_FILE_NOT_EXISTED);
                }
                if (Boolean.parseBoolean(call.param("cancel"))) {
                    uploads.remove(fid);
                    return new CommonRes();
                }
                byte[] bytes = join(upload, call.param("count", 0));
                if (bytes == null) {
                    return Call.error(IFile.ERR_BLOCK_FILE_ASSEMBL_FAILED);
                }
                String md5 = call.param("md5");
                if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(bytes))) {
                    return Call.error(IFile.ERR_FILE_MD5_FAILURE);
                }
                String ext = call.param("ext") == null ? "" : call.param("ext");
                if (FileArea.fileType(ext) == 0) {
                    return Call.error(IFile.ERR_UNSUPPORTED_FILETYPE);
                }
                uploads.remove(fid);
                // kept in the file store under the id and secret the start gave
                FileArea.Stored stored = server.files.files.remove(server.files.put(bytes, ext).getFid());
                stored.data.setFid(fid);
                stored.data.setSecret(upload.secret);
                server.files.files.put(fid, stored);
                FileDataRes res = new FileDataRes();
                res.setFileData(stored.data);
                return res;
            }
            // the same, as the upload service (com.dranoria.upload) speaks it: an upload tag instead of an id
            case "/file/init/multipart/upload": {
                long id = newId();
                uploads.put(id, new Upload(String.valueOf(id)));
                com.dranoria.upload.model.FileData data = new com.dranoria.upload.model.FileData();
                data.setUploadTag(String.valueOf(id));
                data.setName(id + (call.param("ext") == null ? "" : call.param("ext")));
                com.dranoria.upload.model.FileDataRes res = new com.dranoria.upload.model.FileDataRes();
                res.setFileData(data);
                return GsonUtil.createGson().toJson(res);
            }
            case "/file/multipart/upload/part": {
                Upload upload = uploads.get(tag(call));
                byte[] bytes = FileArea.filePart(call.body, new String[1]);
                String md5 = call.param("md5");
                if (upload == null || bytes == null || (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(bytes)))) {
                    return Call.error(upload == null ? IFile.ERR_BLOCK_FILE_NOT_EXISTED : IFile.ERR_UPLOADFAILURE);
                }
                upload.blocks.put(call.param("index", 0), bytes);
                return new CommonRes();
            }
            case "/file/complete/multipart/upload": {
                long id = tag(call);
                Upload upload = uploads.get(id);
                if (upload == null) {
                    return Call.error(IFile.ERR_BLOCK_FILE_NOT_EXISTED);
                }
                byte[] bytes = join(upload, call.param("count", 0));
                String ext = call.param("ext") == null ? "" : call.param("ext");
                if (bytes == null || FileArea.fileType(ext) == 0) {
                    return Call.error(bytes == null ? IFile.ERR_BLOCK_FILE_ASSEMBL_FAILED : IFile.ERR_UNSUPPORTED_FILETYPE);
                }
                uploads.remove(id);
                FileDataRes res = new FileDataRes();
                res.setFileData(server.files.put(bytes, ext));
                return res;
            }
            default:
                return null;
        }
    }

    private static long tag(Call call) {
        try {
            return Long.parseLong(call.param("uploadTag"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** an upload's blocks 0 .. count-1 joined, or null when one is missing */
    private static byte[] join(Upload upload, int count) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            byte[] block = upload.blocks.get(i);
            if (block == null) {
                return null;
            }
            out.write(block);
        }
        return out.toByteArray();
    }
}
