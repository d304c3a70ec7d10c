/*
 * Maps a file's private path to its public path and optional public URI. It keeps two
 * case-insensitive hashes so a list of mappings can be searched by path. The hashes are computed
 * once in the constructor, so changing the public fields afterwards does not update them.
 */
package com.dw.btime.engine;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudFileMapDTO implements Serializable{

    public long hashId;
    public long privateFileHash;
    public String privateFilePath;
    public String publicFilePath;
    public String publicFileUri;

    public CloudFileMapDTO(String privatePath, String publicPath, Uri publicUri){
        privateFilePath = privatePath;
        publicFilePath = publicPath;
        if(publicUri != null)
            publicFileUri = publicUri.toString();
        makeHashId();
    }

    /**
     * privateFileHash is the hash of the lowercased private path. hashId hashes the lowercased
     * concatenation of whichever of the private path, public path and URI string are non-null.
     */
    private void makeHashId(){
        privateFileHash = getPathHash(privateFilePath);
        String hashStr = "";
        if(privateFilePath != null)
            hashStr += privateFilePath;
        if(publicFilePath != null)
            hashStr += publicFilePath;
        if(publicFileUri != null)
            hashStr += publicFileUri;
        hashStr = hashStr.toLowerCase();
        hashId = hashStr.hashCode();
    }

    /**
     * Lowercases before hashing, so "/A/b.JPG" and "/a/b.jpg" give the same value. A null path
     * yields -1, which also equals the privateFileHash of entries built with a null private path.
     */
    public static long getPathHash(String path){
        if(path != null) {
            return path.toLowerCase().hashCode();
        } else {
            return -1;
        }
    }

    /**
     * Returns null for a null or empty list, but an empty list when nothing matches. An entry
     * matches if either its private-path hash or its combined hashId equals the path's hash; only
     * the hashes are compared, never the strings.
     */
    public static List<CloudFileMapDTO> findMapFileList(List<CloudFileMapDTO> mapFileList, String path){
        List<CloudFileMapDTO> retList = null;
        if(mapFileList != null && !mapFileList.isEmpty()) {
            retList = new ArrayList<CloudFileMapDTO>();
            long hash = getPathHash(path);
            for (CloudFileMapDTO mapFile : mapFileList) {
                if(mapFile.privateFileHash == hash ||
                        mapFile.hashId == hash){
                    retList.add(mapFile);
                }
            }
        }
        return retList;
    }
}
