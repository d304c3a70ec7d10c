/*
 * Keeps recent search keywords, one list per integer search type, in memory and in a single JSON
 * file in a directory taken from FileConfig. getSearchKeyList reloads the whole model list from
 * the file and makes it the in-memory copy. The add, clear and set calls change only memory and
 * then schedule saveAsync, which writes the in-memory list back on a background executor. Until a
 * read or a set call fills memory, a save writes only what was added since construction. All
 * public methods and the background write lock the same instance, so a write does not run while
 * one of them is changing the list.
 */
package com.dw.btime.mall.filecache;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.core.utils.filecache.FileLocalCache;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchKeyCache {

    private List<SearchKeyModel> searchModels;
    private FileLocalCache fileCache;

    public SearchKeyCache() {
        String path = FileConfig.getLogoutDeleteDir();
        fileCache = new FileLocalCache(path);
        searchModels = new ArrayList<>(2);
    }

    public synchronized List<String> getSearchKeyList(int searchType) {
        String key = "mall_recent_search_list.plist";
        Type type = new TypeToken<List<SearchKeyModel>>() {
        }.getType();
        // When the read yields null, memory is left as it was and null is returned; a type with no
        // saved model also returns null.
        List<SearchKeyModel> models = (List<SearchKeyModel>) fileCache.readJsonObjCache(key, type);
        if (models != null) {
            searchModels = models;
            SearchKeyModel searchKeyModel = findSearchModel(models, searchType);
            if (searchKeyModel != null) {
                // The model's own list is returned, not a copy.
                return searchKeyModel.searchList;
            }
        }
        return null;
    }

    public synchronized void clearSearchKeyList(int searchType) {
        boolean needSaved = false;
        if (searchModels != null && !searchModels.isEmpty()) {
            SearchKeyModel searchKeyModel;
            int size = searchModels.size();
            // Only the first model of the given type is removed, and breaking right after
            // remove(i) keeps the index loop from running past the shortened list.
            for (int i = 0; i < size; i++) {
                searchKeyModel = searchModels.get(i);
                if (searchKeyModel != null && searchKeyModel.searchType == searchType) {
                    searchModels.remove(i);
                    needSaved = true;
                    break;
                }
            }
        }
        if (needSaved) {
            saveAsync();
        }
    }

    public synchronized void addSearchKey(int searchType, String key) {
        if (searchModels == null) {
            searchModels = new ArrayList<>();
        }
        SearchKeyModel searchKeyModel = findSearchModel(searchModels, searchType);
        if (searchKeyModel == null) {
            searchKeyModel = new SearchKeyModel();
            searchKeyModel.searchType = searchType;
            searchModels.add(searchKeyModel);
        }
        List<String> searchList = searchKeyModel.searchList;
        if (searchList == null) {
            searchList = new ArrayList<>(10);
            searchKeyModel.searchList = searchList;
        }
        // Removing before inserting at the front moves a repeated key to the top instead of
        // listing it twice: [a, b, c] plus b gives [b, a, c]. The list length is not capped here.
        searchList.remove(key);
        searchList.add(0, key);
        saveAsync();
    }

    public synchronized void setAndSaveSearchModelList(List<SearchKeyModel> models) {
        // A null or empty list is ignored, so this call cannot clear the history; the given list
        // is kept by reference, not copied.
        if (models != null && !models.isEmpty()) {
            searchModels = models;
            saveAsync();
        }
    }

    public synchronized void deleteCache() {
        String key = "mall_recent_search_list.plist";
        fileCache.delete(key);
        if (searchModels != null) {
            try {
                searchModels.clear();
            } catch (Exception e) {
            }
        }
    }

    private void saveAsync() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String key = "mall_recent_search_list.plist";
                    // Locking the outer instance keeps the write from overlapping a change to
                    // searchModels. The list is serialized when the task runs, so changes made
                    // after scheduling are included.
                    synchronized (SearchKeyCache.this) {
                        fileCache.saveJsonObjCache(key, searchModels);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        BTExecutorService.execute(task);
    }

    private SearchKeyModel findSearchModel(List<SearchKeyModel> models, int searchType) {
        if (models != null) {
            for (SearchKeyModel searchModel : models) {
                if (searchModel != null) {
                    if (searchModel.searchType == searchType) {
                        return searchModel;
                    }
                }
            }
        }
        return null;
    }

    public static class SearchKeyModel implements Serializable {
        public int searchType;
        public List<String> searchList;
    }
}
