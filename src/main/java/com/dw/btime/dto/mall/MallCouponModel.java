/*
 * Holds one coupon's data as a serializable bean of boxed fields, each read and written through a
 * plain getter and setter pair with no checks. The only derived value comes from getCondition,
 * which turns an unset condition into 0 so callers can treat it as a number without a null test.
 * Every other field reads null until it is set. Getters hand back the stored object, so a Date
 * from getStartTime or getEndTime is the same instance the model keeps.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class MallCouponModel implements Serializable {
    private Long mid;
    private Long fee;
    private String title;
    private String des;
    private String useTitle;
    /**
     * Nothing here checks that publishTime, startTime and endTime are in any order, or that any of
     * them is set. Whatever a caller stores is kept and returned unchanged.
     */
    private Date publishTime;
    private Date startTime;
    private String detailUrl;
    private Date endTime;
    /**
     * totalCount and usedCount are independent fields. No rule keeps usedCount at or below
     * totalCount, so the two agree only if callers keep them so.
     */
    private Integer totalCount;
    private Integer usedCount;
    private Integer status;
    private Integer dispCount;
    /**
     * condition is the only field whose getter never returns null. The other getters return the
     * raw field, which may be null.
     */
    private Long condition;
    private Integer userLimit;
    private String secret;
    private String couponUsagePrefix;
    private Integer freeDelivery;
    private Integer belong;
    private String couponIdentify;
    private String couponUsage;
    /**
     * data, couponUsage and couponUsagePrefix are free-form strings. Nothing in this class parses
     * them or checks their format.
     */
    private String data;
    private Integer couponType;
    private Integer limitDay;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMid(Long mid){
        this.mid=mid;
    }
    public Long getMid(){
        return mid;
    }
    /**
     * The setter stores the Date reference as given rather than a copy. A later change to that
     * Date object by the caller shows through getStartTime; the same holds for setEndTime and
     * setPublishTime.
     */
    public void setStartTime(Date startTime){
        this.startTime=startTime;
    }
    public Date getStartTime(){
        return startTime;
    }
    public void setEndTime(Date endTime){
        this.endTime=endTime;
    }
    public Date getEndTime(){
        return endTime;
    }
    public void setTotalCount(Integer totalCount){
        this.totalCount=totalCount;
    }
    public Integer getTotalCount(){
        return totalCount;
    }
    public void setUsedCount(Integer usedCount){
        this.usedCount=usedCount;
    }
    public Integer getUsedCount(){
        return usedCount;
    }
    public void setStatus(Integer status){
        this.status=status;
    }
    public Integer getStatus(){
        return status;
    }
    public void setPublishTime(Date publishTime){
        this.publishTime=publishTime;
    }
    public Date getPublishTime(){
        return publishTime;
    }
    public void setDispCount(Integer dispCount){
        this.dispCount=dispCount;
    }
    public Integer getDispCount(){
        return dispCount;
    }
    public void setFee(Long fee){
        this.fee=fee;
    }
    public Long getFee(){
        return fee;
    }
    public void setCondition(Long condition){
        this.condition=condition;
    }
    /**
     * Maps an unset condition to 0L and returns any stored value unchanged. For example, with
     * setCondition never called the result is 0L, after setCondition(5000L) it is 5000L, and after
     * setCondition(null) it is 0L again.
     */
    public Long getCondition(){
        // Without this check, callers that unbox the result, for instance in a comparison against
        // a long, would throw NullPointerException when no condition was set.
        if(this.condition == null)
            return 0L;
        return condition;
    }
    public void setUserLimit(Integer userLimit){
        this.userLimit=userLimit;
    }
    public Integer getUserLimit(){
        return userLimit;
    }
    public void setSecret(String secret){
        this.secret=secret;
    }
    public String getSecret(){
        return secret;
    }
    public void setFreeDelivery(Integer freeDelivery){
        this.freeDelivery=freeDelivery;
    }
    public Integer getFreeDelivery(){
        return freeDelivery;
    }
    public void setTitle(String title){
        this.title=title;
    }
    public String getTitle(){
        return title;
    }
    public void setDes(String des){
        this.des=des;
    }
    public String getDes(){
        return des;
    }

    public void setUseTitle(String useTitle){
        this.useTitle=useTitle;
    }
    public String getUseTitle(){
        return useTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public Integer getBelong() {
        return belong;
    }

    public void setBelong(Integer belong) {
        this.belong = belong;
    }

    public String getCouponUsagePrefix() {
        return couponUsagePrefix;
    }

    public void setCouponUsagePrefix(String couponUsagePrefix) {
        this.couponUsagePrefix = couponUsagePrefix;
    }

    public String getCouponUsage() {
        return couponUsage;
    }

    public void setCouponUsage(String couponUsage) {
        this.couponUsage = couponUsage;
    }

    public String getCouponIdentify() {
        return couponIdentify;
    }

    public void setCouponIdentify(String couponIdentify) {
        this.couponIdentify = couponIdentify;
    }
}
