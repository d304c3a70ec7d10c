/*
 * Splits a route address at its first '?' into a path used for matching and a parameter map.
 * Builder fills the map from the query string and from typed with... calls before build. The map
 * is created only on the first put, so an address without parameters yields null from getParams.
 */
package com.dw.router.obj;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个路由地址：不带参数的地址(uriPath，用于匹配路由表)与参数表。
 * 地址中"?"后的query参数解析为String参数。
 */
public class RouteUrl {
    private String uriPath;
    private Map<String, Object> params;
    private Map<String, Object> memoryParams;

    private RouteUrl(String uriPath, Map<String, Object> params) {
        this.uriPath = uriPath;
        this.params = params;
    }

    public String getUriPath() {
        return uriPath;
    }

    /**
     * 没有参数时返回null
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * 只在内存中传递(不放入Intent)的参数
     */
    public Map<String, Object> getMemoryParams() {
        return memoryParams;
    }

    @Override
    public String toString() {
        // With no parameters only the path is printed, and a null path prints as "null".
        if (params == null || params.isEmpty()) {
            return String.valueOf(uriPath);
        }
        return uriPath + " " + params;
    }

    public static class Builder {
        private String uriPath;
        private Map<String, Object> params;

        public Builder(String url) {
            if (url != null) {
                // Only the first '?' splits; later ones stay in the query, e.g. "a?b=1?c" gives
                // path "a" and b="1?c".
                int index = url.indexOf('?');
                if (index >= 0) {
                    String query = url.substring(index + 1);
                    url = url.substring(0, index);
                    parseQuery(query);
                }
            }
            // A null url stays null as the path.
            this.uriPath = url;
        }

        private void parseQuery(String query) {
            if (TextUtils.isEmpty(query)) {
                return;
            }
            // Empty pairs, as from "a=1&&b=2", are skipped in the loop.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                if (TextUtils.isEmpty(pair)) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // A pair starting with '=' (eq 0) has no key and is dropped; a pair without '='
                // becomes a key with an empty value, e.g. "flag" gives flag="". Values are not
                // URL-decoded.
                if (eq > 0) {
                    put(pair.substring(0, eq), pair.substring(eq + 1));
                } else if (eq < 0) {
                    put(pair, "");
                }
            }
        }

        private Builder put(String key, Object value) {
            if (params == null) {
                params = new HashMap<>();
            }
            // A duplicate key keeps the last value, e.g. "a=1&a=2" gives a="2".
            params.put(key, value);
            return this;
        }

        public Builder withInt(String key, int value) {
            return put(key, value);
        }

        public Builder withLong(String key, long value) {
            return put(key, value);
        }

        public Builder withBoolean(String key, boolean value) {
            return put(key, value);
        }

        public Builder withString(String key, String value) {
            return put(key, value);
        }

        public Builder withBundle(String key, Bundle value) {
            return put(key, value);
        }

        /**
         * 加入一组参数(追加，不替换已有参数)
         */
        public Builder setParams(Map<String, Object> map) {
            // Entries overwrite same-named keys already present; a null map adds nothing.
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public RouteUrl build() {
            // The built RouteUrl holds this builder's map itself when one exists, so later puts on
            // the builder show through.
            return new RouteUrl(uriPath, params);
        }
    }
}
