/*
 * Serializable bundle of nullable paging values: start and last ids, start index and load-more
 * flag.
 */
package com.dw.btime.community.view;

import java.io.Serializable;

public class CommunityIds implements Serializable {
    public Long startId;
    public Long lastId;
    public Integer startIndex;
    public Boolean loadMore;
}
