// Part of the stand-in for the app's servers (see ApiServer): the file servers (/file/*). Uploaded files
// are kept in memory with an id (fid) and a secret; /file/config/get names one farm on this machine
// (this server, under /farm) and the file types by extension; a farm URL as the app builds it
// ("<farm>[/s<size>|/q<size>]/<fid>_<secret><ext>") is answered with the stored bytes (the original at
// every size).
package localserver;

import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.file.IFile;
import com.dw.btime.dto.file.PhotoCacheSize;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FileArea extends Area {
    /** the path under which the farm's files are served */
    public static final String FARM = "/farm";
    /** extension (with its dot) -> file type number: 1xxx photos, 2xxx videos, 3xxx audio, 4xxx other */
    private static final Object[][] TYPES = {
            {".jpg", 1000, ".jpg"}, {".png", 1001, ".png"}, {".gif", 1002, ".gif"}, {".webp", 1003, ".webp"},
            {".jpeg", 1005, ".jpg"}, {".mp4", 2000, ".jpg"}, {".mov", 2001, ".jpg"}, {".mp3", 3000, ".mp3"},
            {".aac", 3001, ".aac"}, {".m4a", 3002, ".m4a"}, {".amr", 3003, ".amr"}, {".wav", 3004, ".wav"},
            {".pdf", 4000, ".pdf"}, {".zip", 4001, ".zip"}, {".json", 4002, ".json"}};

    /** a stored file: its data as the app reads it, and its bytes */
    public static class Stored {
        public final FileData data;
        public final byte[] bytes;
        public final String ext;

        Stored(FileData data, byte[] bytes, String ext) {
            this.data = data;
            this.bytes = bytes;
            this.ext = ext;
        }
    }

    /** fid -> the stored file */
    public final Map<Long, Stored> files = new ConcurrentHashMap<>();

    FileArea(ApiServer server) {
        super(server, "/file/", FARM + "/");
    }

    /** the farm's address, on this server */
    public String farmUrl() {
        return "http://127.0.0.1:" + server.getPort() + FARM;
    }

    /** the type number of an extension (".jpg" or "jpg"), 0 when unknown */
    public static int fileType(String ext) {
        String dotted = ext.startsWith(".") ? ext : "." + ext;
        for (Object[] type : TYPES) {
            if (type[0].equals(dotted.toLowerCase(Locale.US))) {
                return (Integer) type[1];
            }
        }
        return 0;
    }

    private static String ext(int fileType) {
        for (Object[] type : TYPES) {
            if ((Integer) type[1] == fileType) {
                return (String) type[0];
            }
        }
        return "";
    }

    /** Keeps a file (uploaded, or content put in by a test or another area); gives its data. */
    public FileData put(byte[] bytes, String ext) {
        FileData data = new FileData();
        data.setFid(newId());
        data.setSecret(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        data.setFileType(fileType(ext));
        data.setSize((long) bytes.length);
        data.setStatus(IFile.FILE_STATUS_UPLOADED);
        data.setUploadTime(new Date());
        data.setOrgFid(data.getFid()); // the file kept is the original as uploaded
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                data.setWidth(image.getWidth());
                data.setHeight(image.getHeight());
            }
        } catch (Throwable e) {
            // not an image this JVM reads: no size
        }
        int[] videoSize = data.getWidth() == null ? mp4Size(bytes) : null;
        if (videoSize != null) {
            data.setWidth(videoSize[0]);
            data.setHeight(videoSize[1]);
        }
        files.put(data.getFid(), new Stored(data, bytes, ext(data.getFileType())));
        return data;
    }

    /** the width and height an MP4's first track header (tkhd: its last two 16.16 numbers) gives, or null */
    static int[] mp4Size(byte[] bytes) {
        for (int i = 4; i + 4 <= bytes.length; i++) {
            if (bytes[i] == 't' && bytes[i + 1] == 'k' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd') {
                int size = java.nio.ByteBuffer.wrap(bytes, i - 4, 4).getInt();
                int end = i - 4 + size;
                if (size >= 92 && end <= bytes.length) {
                    int width = java.nio.ByteBuffer.wrap(bytes, end - 8, 4).getInt() >>> 16;
                    int height = java.nio.ByteBuffer.wrap(bytes, end - 4, 4).getInt() >>> 16;
                    return width > 0 && height > 0 ? new int[] {width, height} : null;
                }
            }
        }
        return null;
    }

    /** the URL of a stored file's original, as the app builds it from /file/config/get */
    public String url(FileData data) {
        return farmUrl() + "/" + data.getFid() + "_" + data.getSecret() + ext(data.getFileType());
    }

    /** the stored file a URL of the farm (or the app's file data JSON) names, or null */
    public Stored find(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int underscore = name.indexOf('_');
        int dot = name.indexOf('.', underscore);
        if (underscore <= 0) {
            return null;
        }
        try {
            Stored stored = files.get(Long.parseLong(name.substring(0, underscore)));
            String secret = dot < 0 ? name.substring(underscore + 1) : name.substring(underscore + 1, dot);
            return stored != null && stored.data.getSecret().equals(secret) ? stored : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected Object answer(Call call) {
        if (call.path.startsWith(FARM + "/")) {
            Stored stored = find(call.path);
            return stored == null ? Call.error(IFile.ERR_FILE_NOT_EXISTED) : stored.bytes;
        }
        switch (call.path) {
            case IFile.APIPATH_CONFIG_GET:
            case IFile.APIPATH_CONFIG_GET_BY_FARMID:
                return config();
            case IFile.APIPATH_ORG_FILE_GET: {
                // the original of a stored file (its id and secret)
                Stored stored = files.get(call.param("fid", 0L));
                if (stored == null || !stored.data.getSecret().equals(call.param("secret"))) {
                    return Call.error(IFile.ERR_FILE_NOT_EXISTED);
                }
                FileDataRes res = new FileDataRes();
                res.setFileData(files.get(stored.data.getOrgFid()).data);
                return res;
            }
            case IFile.APIPATH_COPY_FILE: {
                // a copy of a stored file (its id and secret), kept as a file of its own
                Stored stored = files.get(call.param("fid", 0L));
                if (stored == null || !stored.data.getSecret().equals(call.param("secret"))) {
                    return Call.error(IFile.ERR_FILE_NOT_EXISTED);
                }
                FileDataRes res = new FileDataRes();
                res.setFileData(put(stored.bytes.clone(), stored.ext));
                return res;
            }
            case IFile.APIPATH_UPLOAD: {
                String[] name = new String[1];
                byte[] bytes = filePart(call.body, name);
                if (bytes == null || bytes.length == 0) {
                    return Call.error(IFile.ERR_UPLOADFAILURE);
                }
                int dot = name[0] == null ? -1 : name[0].lastIndexOf('.');
                String ext = dot < 0 ? sniff(bytes) : name[0].substring(dot);
                if (fileType(ext) == 0) {
                    ext = sniff(bytes);
                }
                if (fileType(ext) == 0) {
                    return Call.error(IFile.ERR_UNSUPPORTED_FILETYPE);
                }
                FileDataRes res = new FileDataRes();
                res.setFileData(put(bytes, ext));
                return res;
            }
            default:
                return null;
        }
    }

    private FarmMgr.FileConfigRes config() {
        FarmData farm = new FarmData();
        farm.setId(1L);
        farm.setFileScope(0);
        farm.setUrl(farmUrl());
        ArrayList<PhotoCacheSize> sizes = new ArrayList<>();
        for (int size : new int[] {960, 480, 320, 160}) { // largest first, as the app reads the list
            for (boolean square : new boolean[] {true, false}) {
                PhotoCacheSize cacheSize = new PhotoCacheSize();
                cacheSize.setSize(size);
                cacheSize.setSquare(square);
                sizes.add(cacheSize);
            }
        }
        farm.setCacheSizeList(sizes);
        ArrayList<FarmData> farms = new ArrayList<>();
        farms.add(farm);
        ArrayList<FileType> types = new ArrayList<>();
        for (Object[] row : TYPES) {
            FileType type = new FileType();
            type.setExt((String) row[0]);
            type.setFileType((Integer) row[1]);
            type.setThumbExt((String) row[2]);
            types.add(type);
        }
        FarmMgr.FileConfigRes res = new FarmMgr.FileConfigRes();
        res.setFarmList(farms);
        res.setFileTypeList(types);
        return res;
    }

    /** the extension of a photo by its first bytes, or "" */
    private static String sniff(byte[] bytes) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            return ".jpg";
        }
        if (bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return ".png";
        }
        if (bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return ".gif";
        }
        return "";
    }

    /**
     * The part named "file" of a multipart/form-data body (its boundary is the body's first line);
     * name[0] gets the part's file name.
     */
    static byte[] filePart(byte[] body, String[] name) {
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.US_ASCII), 0);
        if (lineEnd <= 2 || body[0] != '-' || body[1] != '-') {
            return null;
        }
        byte[] boundary = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
        int start = 0;
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = indexOf(body, boundary, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            if (headers.contains("name=\"file\"")) {
                int at = headers.indexOf("filename=\"");
                if (at >= 0) {
                    name[0] = headers.substring(at + 10, headers.indexOf('"', at + 10));
                }
                byte[] part = new byte[end - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = end + boundary.length;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
