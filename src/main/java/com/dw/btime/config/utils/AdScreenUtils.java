/*
 * Builds a sorted list of an ad overlay's touch-rect URL entries. isEpMode picks the creative
 * image or the plain image URL as the source, and a missing overlay, source or list returns null.
 * The list is copied through a Gson JSON round trip and then sorted by ascending priority, so the
 * overlay's own list is never reordered.
 */
package com.dw.btime.config.utils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.overlay.AdBaseOverlay;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdScreenUtils {
    public static List<AdOverlayRectUrl> getAdScreenTouchRect(AdBaseOverlay adBaseOverlay, boolean isEpMode) {
        if (adBaseOverlay == null) {
            return null;
        }
        List<AdOverlayRectUrl> rectList = null;
        if (isEpMode) {
            if (adBaseOverlay.getCreativeImg() == null) {
                return null;
            } else {
                rectList = adBaseOverlay.getCreativeImg().getUrls();
            }
        } else {
            if (adBaseOverlay.getImgUrl() == null) {
                return null;
            } else {
                rectList = adBaseOverlay.getImgUrl().getUrls();
            }
        }
        if (rectList == null) {
            return null;
        }
        // The ArrayList type token makes Gson build AdOverlayRectUrl objects rather than generic
        // maps.
        Type type = new TypeToken<ArrayList<AdOverlayRectUrl>>() {
        }.getType();
        rectList = GsonUtil.convertJsonToObj(
                GsonUtil.createSimpleGson().toJson(rectList), type);
        if(rectList != null && rectList.size() > 1) {
            // 按优先级升序排序，空优先级按 0 处理
            Collections.sort(rectList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Collections.sort is stable, so entries with equal priority keep their
                    // original order.
                    return comparePriority((AdOverlayRectUrl) o1, (AdOverlayRectUrl) o2);
                }

                // Reduces the priority difference to -1, 0 or 1. For example, priorities 5 and
                // null compare as 5 and 0, giving 1, so the null entry sorts first.
                public int comparePriority(AdOverlayRectUrl a1, AdOverlayRectUrl a2) {
                    int p1 = (a1.getPriority() == null ? 0 : a1.getPriority());
                    int p2 = (a2.getPriority() == null ? 0 : a2.getPriority());
                    int deltaP = p1 - p2;
                    if (deltaP > 0) {
                        return 1;
                    } else if (deltaP < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return rectList;
    }
}
