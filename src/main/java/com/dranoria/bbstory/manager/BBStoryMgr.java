/*
 * Sends the story feature's HTTPS requests for shared story data, template lists, special template
 * lists, template previews and place names for photo coordinates. Results go into the template and
 * story DAOs or into in-memory caches on this object. Each request builds a parameter map carrying
 * the module version, hands it to mRPCClient with a listener, and returns the request id. init
 * must run first because it opens the MMKV store and creates the location cache. Photo place names
 * take two steps: checkPhotoLocation caches names it already has and posts the rest, then
 * requestLocationInfo's listener fills the cache and resets locationRequestId.
 */
package com.dranoria.bbstory.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.LocationInfo;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dranoria.bbstory.dao.BBStoryDataDao;
import com.dranoria.bbstory.dao.BBStoryTemplateDao;
import com.dranoria.bbstory.dto.LocationInfoDTO;
import com.dranoria.bbstory.dto.LocationInfoRes;
import com.dranoria.bbstory.dto.LocationInfoSearchDTO;
import com.dranoria.bbstory.dto.bbstory.BBStoryDataRes;
import com.dranoria.bbstory.dto.bbstory.BBStoryTemplateInfoListRes;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfo;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfoListRes;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 与bbstory模块相关的网络请求
 * 使用异步请求管理类
 */
public class BBStoryMgr extends BaseMgr {
    /**
     * Key-value store opened in init under the ID "BBStoryMgr"; it holds the last cache clean time
     * and is wiped by clearAll.
     */
    private MMKV store;

    /**
     * Place names keyed by buildLocationKey(lat, lon), filled from photo metadata in
     * checkPhotoLocation and from server replies in saveLocationToCache. It is created in init, so
     * lookups return null before init runs.
     */
    private ArrayMap<String, String> locationCache;
    /**
     * Id of the pending place-name request, or 0 when none; checkPhotoLocation sets it and the
     * reply listener in requestLocationInfo sets it back to 0 whether or not the request
     * succeeded.
     */
    private int locationRequestId = 0;  //存储当前位置请求的requestId

    //模版对象缓存
    private LongSparseArray<BBStoryTemplateInfoListRes> specialTemplateCache = new LongSparseArray<>();

  //模板预览列表缓存
  private LongSparseArray<List<BBStoryThemePreviewInfo>> previewInfoCache;
    private Context context;

    /**
     * BBStoryModule.init creates the instance and calls init right away; the string is passed
     * unchanged to BaseMgr.
     */
    protected BBStoryMgr() {
        super("RPC-BBStoryMgr");
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        this.context = context;
        store = MMKV.mmkvWithID("BBStoryMgr");//获取MMKV实例
        // A null key list is taken to mean the store has never been written, so the old
        // SharedPreferences file of the same name is copied in on a background thread and then
        // emptied, leaving nothing for a later import to copy.
        if (store.allKeys() == null) {//判断是否有之前读过的数据
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = context.getSharedPreferences("BBStoryMgr", Context.MODE_PRIVATE);
                    store.importFromSharedPreferences(sp);
                    sp.edit().clear().apply();
                }
            });
        }
        // This in-memory cache starts empty on every init and is not persisted.
        locationCache = new ArrayMap<>();
    }

    @Override
    public void uninit() {
        super.uninit();
        // Only the context is dropped; the store and caches are kept.
        context = null;
    }

    public void clearAll() {
        // Removes every key in the store, including the cache clean time, so the next
        // clearResource call only records a new time.
        store.edit().clear().apply();

        if (locationCache != null) {
            locationCache.clear();
        }
    }

    //根据当前客户端版本号查询模版信息
    public List<TemplateInfo> getTemplates() {
        // Reads installed templates from the local database for the current module version; no
        // network request is made.
        return BBStoryTemplateDao.Instance().queryTemplateInfoList(BBStoryModule.getInstance().getBBStroyVersion());
    }

    //根据当前版本及来源查询模版数据
    public List<TemplateInfo> getTemplates(int from) {
        // Same local query, further narrowed by the caller's from value.
        return BBStoryTemplateDao.Instance().queryTemplateInfoList(BBStoryModule.getInstance().getBBStroyVersion(), from);
    }

    /**
     * 根据sid获取数据，得到返回数据存储到对应的sid下
     *
     * @param sid
     * @param secret
     * @return
     */
    public int requestBBStoryData(final long sid, final String secret) {
        // Returns 0 without sending when sid is negative or secret is empty, otherwise the id from
        // runGetHttps. On success the stored story for sid is replaced and its template is saved:
        // an installed template keeps its local thumb, and a new one is inserted with no thumb.
        if (sid < 0 || TextUtils.isEmpty(secret)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("secret", secret);
        params.put("version", BBStoryModule.getInstance().getBBStroyVersion());
        params.put("androidApiLevel", Build.VERSION.SDK_INT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errcode, Object data) {
                if (errcode == 0 && data != null) {
                    BBStoryDataRes res = (BBStoryDataRes) data;
                    if (res != null) {
                        //如果有数据，表示分享跳转成功，插入到本地数据库
                        BBStoryDataDao.Instance().deleteBBStoryData(sid);
                        // Inserted after the delete above, so each sid keeps only the newest story
                        // data.
                        BBStoryDataDao.Instance().insertBBStoryData(sid, res);
                        TemplateInfo templateInfo;
                        //记录模版Id,已安装过的模版，请求下来的template缺少thumb
                        if(res.getBbStoryData() != null && res.getBbStoryData().getTemplateInfo() != null) {
                            templateInfo = res.getBbStoryData().getTemplateInfo();
                            if(templateInfo.getTmpId() != null) {
                                // The installed copy's thumb is carried over before the row is
                                // updated; otherwise the update would store the fetched template's
                                // missing thumb.
                                TemplateInfo installedTemplateInfo = BBStoryTemplateDao.Instance().queryTemplateInfo(templateInfo.getTmpId());
                                if(installedTemplateInfo != null) {
                                    templateInfo.setThumb(installedTemplateInfo.getThumb());
                                    BBStoryTemplateDao.Instance().updateTemplateInfo(templateInfo);
                                } else {
                                    templateInfo.setThumb(null);
                                    //插入没有安装过的模版
                                    BBStoryTemplateDao.Instance().insertTemplateInfo(templateInfo);
                                }
                            }
                            // Only templates whose fileCustomType is 2 trigger a place-name lookup
                            // for their clips; a null type skips it.
                            if(templateInfo.getFileCustomType() != null && templateInfo.getFileCustomType().intValue() == 2) {
                                checkPhotoLocation(templateInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errcode, Object data, Bundle ext) {
            }
        };
        return mRPCClient.runGetHttps("/bbstory/get/by/id", params, BBStoryDataRes.class,
                listener, null);
    }

    /**
     * Callers can compare a reply's request id with this value; 0 means no place-name request is
     * pending.
     */
    public int getLocationRequestId() {
        return locationRequestId;
    }

    public void resetLocationRequestId() {
        locationRequestId = 0;
    }

    /**
     * Does nothing for a null template or one without clips, and then leaves locationRequestId
     * unchanged.
     */
    public void checkPhotoLocation(TemplateInfo templateInfo) {
        if (templateInfo != null && templateInfo.getFileClipList() != null && !templateInfo.getFileClipList().isEmpty()) {
            checkPhotoLocation(templateInfo.getFileClipList());
        }
    }

    /**
     * 检查本地是否缓存了图片中的定位信息，如果没有缓存，调用自己的服务接口获取定位信息
     */
    public void checkPhotoLocation(List<FileClip> fileClips) {
        // Collects coordinates for clips that have no city name yet; all of them go out in one
        // batch request.
        List<LocationInfoDTO> locationInfoDTOS = new ArrayList<>();
        for (FileClip fileClip : fileClips) {
            // Clips with a null or empty file path are skipped, as are files for which
            // FileDataUtils returns null.
            if (fileClip != null && !TextUtils.isEmpty(fileClip.getFile())) {
                FileData fileData = FileDataUtils.createFileData(fileClip.getFile());
                if (fileData != null) {
                    String locationInfo = fileData.getGpsInfo();
                    // The coordinates stay 0 when the file has no GPS text, so such clips are
                    // cached or requested as 0.0, 0.0.
                    double latitude = 0f;
                    double longitude = 0f;
                    if (!TextUtils.isEmpty(locationInfo)) {
                        // The GPS text is JSON holding a value string and a reference string per
                        // axis; Utils turns each pair into a double. Any parse or conversion error
                        // skips the clip entirely.
                        try {
                            JSONObject object = new JSONObject(locationInfo);
                            String latR = object.optString("latiR");
                            String longR = object.optString("longR");
                            String lat = object.optString("lati");
                            String lon = object.optString("long");
                            latitude = Utils.convertRationalLatLonToDouble(lat, latR);
                            longitude = Utils.convertRationalLatLonToDouble(lon, longR);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    boolean hasLocationName = true;
                    // A city name already in the file's extra info is cached under this clip's
                    // coordinates, and no request is made for it. Missing info or a null name
                    // queues the coordinates instead.
                    if (fileData.getExtInfo() != null && fileData.getExtInfo().getLocationInfo() != null) {
                        String cityName = fileData.getExtInfo().getLocationInfo().getCityName();
                        if (cityName != null) {
                            locationCache.put(buildLocationKey(latitude, longitude), cityName);
                        } else {
                            hasLocationName = false;
                        }
                    } else {
                        hasLocationName = false;
                    }
                    if (!hasLocationName) {
                        LocationInfoDTO infoDTO = new LocationInfoDTO();
                        infoDTO.setLatitude(latitude);
                        infoDTO.setLongitude(longitude);
                        locationInfoDTOS.add(infoDTO);
                    }
                }
            }
        }
        // The new request id replaces any earlier one; with nothing to ask, the id is reset to 0.
        if (!locationInfoDTOS.isEmpty()) {
            locationRequestId = requestLocationInfo(locationInfoDTOS);
        } else {
            locationRequestId = 0;
        }
    }

    /**
     * 根据经纬度查询位置的返回信息，收到返回之后调用
     * @param lat
     * @param lon
     * @param locationName
     */
    public void saveLocationToCache(double lat, double lon, String locationName) {
        // Null or empty names are ignored, so a reply entry without a city name leaves nothing
        // cached. It is also a no-op before init creates the cache.
        if (locationCache != null && !TextUtils.isEmpty(locationName)) {
            locationCache.put(buildLocationKey(lat, lon), locationName);
        }
    }

    /**
     * 根据经纬度，从保存的位置信息中查找相关联的位置信息字符串
     * @return
     */
    public String getLocation(double lat, double lon) {
        if (locationCache != null) {
            // Exact-match lookup that returns null unless the same lat and lon values were used
            // when saving.
            return locationCache.get(buildLocationKey(lat, lon));
        }
        return null;
    }

    private String buildLocationKey(double lat, double lon) {
        // Joins the doubles' string forms: 31.2 and 121.5 give "31.2_121.5", so equal doubles
        // always map to the same key.
        return lat + "_" + lon;
    }

    /**
     * 异步获取所有模版消息
     * 获取到的模版对象需要插入到数据库中
     * @return
     */
    public int requestTemplateList(final long bid) {
        // version is always sent, but bid only when positive, so 0 or a negative bid asks for the
        // list without one. A successful non-empty reply is inserted into the template table, and
        // each template's loading and producing pictures are preloaded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", BBStoryModule.getInstance().getBBStroyVersion());
        if(bid > 0) {
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errcode, Object data) {
                if (errcode == 0) {
                    BBStoryTemplateInfoListRes templateInfoListRes = (BBStoryTemplateInfoListRes) data;
                    if(templateInfoListRes.getTemplateInfoList() == null
                            || templateInfoListRes.getTemplateInfoList().isEmpty()) {
                        return;
                    }
                    BBStoryTemplateDao.Instance().insertTemplateInfoList(templateInfoListRes.getTemplateInfoList());
                    List<TemplateInfo> templateInfoList = templateInfoListRes.getTemplateInfoList();
                    if(templateInfoList != null && !templateInfoList.isEmpty()) {
                        for(TemplateInfo templateInfo : templateInfoList ) {
                            if(templateInfo != null && templateInfo.getMaterial() != null) {
                                String loadingPicture = templateInfo.getMaterial().getLoadingPicture();
                                String producingPicture = templateInfo.getMaterial().getProducingPicture();
                                preloadPictures(loadingPicture, producingPicture);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errcode, Object data, Bundle ext) {
            }
        };
        return mRPCClient.runGetHttps("/bbstory/template/list/get", params, BBStoryTemplateInfoListRes.class,
                listener, null);
    }

    /**
     * 缓存模版配置图、模版的缩略图等
     * 清理，上次清理时间，now - lastTimeClearCache >= 3days ? 清理缓存 : 不清理
     */
    public void clearResource() {
        // A stored time of 0 means none was recorded, so the first call only stamps the current
        // time. Later calls purge the cache folder once at least 259200000 ms (3 × 24 × 3600 ×
        // 1000, three days) have passed. For a clean on day 0, a call on day 2 does nothing, while
        // one on day 3 deletes the folder and re-stamps the time.
        long lastClearTime = getLastBBStoryCleanTime();
        if(lastClearTime == 0) {
            setLastBBStoryCleanTime(System.currentTimeMillis());
        } else if (System.currentTimeMillis() - lastClearTime >= 259200000L) {
            FileUtils.deleteFileOrFolder(FileConfig.getBBStoryCacheDir());
            setLastBBStoryCleanTime(System.currentTimeMillis());
        }
    }

    public void setLastBBStoryCleanTime(long time) {
        // Written through the SharedPreferences editor interface that MMKV implements.
        SharedPreferences.Editor editor = store.edit();
        editor.putLong("bbstory_clean_time", time);
        editor.apply();
    }

    public long getLastBBStoryCleanTime() {
        return store.getLong("bbstory_clean_time", 0L);
    }

    /**
     * 截取字符串，根据计算的宽度截取
     *
     * @param str   字符串
     * @param areas 长度
     * @return
     */
    public static String subStr(String str, int areas) {
        // Counts width as 1 for digits and for codes 65 to 122 (A–Z, a–z and the six characters
        // between them), and as 2 for everything else, stopping once the count reaches areas. The
        // last character may push the count one past areas. For example, subStr("ab中文c", 4) counts
        // 1, 2, 4, then stops and gives "ab中...". A null str throws.
        int calLen = 0, temp = 0;
        StringBuilder sb = new StringBuilder();
        // 截取全半角混合字串
        char chars[] = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (calLen >= areas) {
                break;
            }
            temp = (int) chars[i];
            if ((temp > 64 && temp < 123)) {
                sb.append(String.valueOf(chars[i]));
                calLen = calLen + 1;
            } else if (Character.isDigit(chars[i])) {
                sb.append(String.valueOf(chars[i]));
                calLen = calLen + 1;
            } else {
                sb.append(String.valueOf(chars[i]));
                calLen = calLen + 2;
            }
        }
        // "..." is added only when characters were cut, and an empty result gets no suffix, so
        // areas of 0 or less returns "".
        if (sb.length() > 0 && sb.length() < str.length()) {
            sb.append("...");
        }
        return sb.toString();
    }

    public List<TemplateInfo> getSpecialMvTemplates(long tid) {
        // Returns the list last fetched by requestSpecialTemplateList for this tid, or null if no
        // reply has arrived.
        if(specialTemplateCache != null) {
            BBStoryTemplateInfoListRes templateInfoListRes = specialTemplateCache.get(tid);
            if(templateInfoListRes != null) {
                return templateInfoListRes .getTemplateInfoList();
            }
        }
        return null;
    }

    public int requestSpecialTemplateList(final int from, final long tid) {
        // Unlike requestTemplateList, the reply is kept only in memory under tid, replacing any
        // earlier reply for it, and is not written to the database; pictures are still preloaded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", BBStoryModule.getInstance().getBBStroyVersion());
        params.put("from", from);
        params.put("tid", tid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errcode, Object data) {
                if (errcode == 0 && data != null) {
                    BBStoryTemplateInfoListRes templateInfoListRes = (BBStoryTemplateInfoListRes) data;
                    if(templateInfoListRes != null) {
                        if(specialTemplateCache == null) {
                            specialTemplateCache = new LongSparseArray<>();
                        }
                        specialTemplateCache.put(tid, templateInfoListRes);
                        List<TemplateInfo> templateInfoList = templateInfoListRes.getTemplateInfoList();
                        if(templateInfoList != null && !templateInfoList.isEmpty()) {
                            for(TemplateInfo templateInfo : templateInfoList ) {
                                if(templateInfo != null && templateInfo.getMaterial() != null) {
                                    String loadingPicture = templateInfo.getMaterial().getLoadingPicture();
                                    String producingPicture = templateInfo.getMaterial().getProducingPicture();
                                    preloadPictures(loadingPicture, producingPicture);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errcode, Object data, Bundle ext) {
                // Puts tid into the reply's bundle under "id".
                ext.putLong("id", tid);
            }
        };
        return mRPCClient.runGetHttps("/bbstory/template/list/get", params, BBStoryTemplateInfoListRes.class,
                listener, null);
    }

    /**
     * Starts a load for each non-empty URL with no activity and a target that ignores the result.
     * Each FileItem gets the current time in milliseconds as its third constructor value, and
     * fitType 1.
     */
    private void preloadPictures(String loadingImages, String producingImages) {
        if(!TextUtils.isEmpty(loadingImages)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.setData(loadingImages);
            fileItem.fitType = 1;
            ImageLoaderUtil.loadImage((Activity) null, fileItem, new SimpleITarget() {
                @Override
                public void loadResult(Object obj, int position) {

                }
            });
        }
        if(!TextUtils.isEmpty(producingImages)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.setData(producingImages);
            fileItem.fitType = 1;
            ImageLoaderUtil.loadImage((Activity) null, fileItem, new SimpleITarget() {
                @Override
                public void loadResult(Object obj, int position) {

                }
            });
        }
    }

    /**
     * 获取模板预览列表缓存
     * @return
     */
    public List<BBStoryThemePreviewInfo> getPreviewInfoListCache(long bid) {
        // Null until the first successful preview reply, and again after clearPreviewInfoCache.
        if(previewInfoCache == null) {
            return null;
        }
        return previewInfoCache.get(bid);
    }

  /**
   * 获取模板预览列表
   *
   * @return
   */
  public int requestTemplatePreviewList(final long bid) {
    // bid is sent only when positive, but the reply is cached under bid as passed, so 0 and each
    // negative value get their own entry. Caching happens in afterResponse, and only when errcode
    // is 0 and the reply's list is non-null.
    HashMap<String, Object> params = new HashMap<>();
    params.put("version", BBStoryModule.getInstance().getBBStroyVersion());
    if(bid > 0) {
      params.put("bid", bid);
    }
    CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
      @Override
      public void onResponse(int requestId, int errcode, Object data) {
        if (errcode == 0) {
          BBStoryThemePreviewInfoListRes res = (BBStoryThemePreviewInfoListRes) data;
        }
      }

      @Override
      public void afterResponse(int requestId, int errcode, Object data, Bundle ext) {
        if (errcode == 0) {
          BBStoryThemePreviewInfoListRes res = (BBStoryThemePreviewInfoListRes) data;
          if (res.getPreviewInfoList() != null) {
            if (previewInfoCache == null) {
              previewInfoCache = new LongSparseArray<>();
            }
            previewInfoCache.put(bid, res.getPreviewInfoList());
          }
        }
      }
    };
    return mRPCClient.runGetHttps("/bbstory/template/preview/list/get", params, BBStoryThemePreviewInfoListRes.class,
        listener, null);
  }

  /**
   * 是否是新年MV
   *
   * @return
   */
  public static boolean isNewYearMv(TemplateInfo info) {
    // A null info or a null storyType gives false; otherwise the result is true only for storyType
    // 2.
    if (info == null || info.getStoryType() == null) {
      return false;
    }
    return info.getStoryType().intValue() == 2;
  }

  /**
     * 请求位置字符串
     * @param list
     * @return
     */
    public int requestLocationInfo(List<LocationInfoDTO> list) {
        // Posts all coordinates in one body. Each reply entry with both coordinates is cached
        // under the server's returned lat and lon, and getLocation finds it later only if those
        // equal the doubles it is asked with. The pending id is reset after every reply, errors
        // included.
        LocationInfoSearchDTO searchDTO = new LocationInfoSearchDTO();
        searchDTO.setLocationInfos(list);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errcode, Object data) {
                if (errcode == 0 && data != null) {
                    LocationInfoRes res = (LocationInfoRes) data;
                    if (res != null) {
                        List<LocationInfo> resList = res.getLocationInfos();
                        if (resList != null) {
                            for (LocationInfo info : resList) {
                                if (info != null
                                        && info.getLatitude() != null
                                        && info.getLongitude() != null) {
                                    // A null city name becomes "", which saveLocationToCache then
                                    // skips.
                                    saveLocationToCache(info.getLatitude(), info.getLongitude(), info.getCityName() == null ? "" : info.getCityName());
                                }
                            }
                        }
                    }
                }
                resetLocationRequestId();
            }
            @Override
            public void afterResponse(int requestId, int errcode, Object data, Bundle ext) {
            }
        };
        return mRPCClient.runPostHttps("/commons/location/info/get", null, searchDTO, LocationInfoRes.class, listener);
    }

  public void clearPreviewInfoCache() {
      // Empties the map and drops it; the next successful preview reply creates a new one.
      if (previewInfoCache != null) {
          previewInfoCache.clear();
      }
      previewInfoCache = null;
  }
}
