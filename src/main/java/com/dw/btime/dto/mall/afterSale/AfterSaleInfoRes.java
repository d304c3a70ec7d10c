/*
 * Bundles what is shown about an existing after-sale request, extending CommonRes. It holds the
 * request and its goods, a closing-explanation title with its lines of text, the exchange records,
 * the submitted-record entries, an apply status and a url. Lists are stored and returned as given,
 * so a caller that fetches a list and changes it changes this response.
 */
package com.dw.btime.dto.mall.afterSale;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.mall.MallGoods;

import java.util.List;

public class AfterSaleInfoRes extends CommonRes {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shares the AfterSaleApply type with AfterSaleApplyRes, so both responses describe a request
     * with the same fields.
     */
    private AfterSaleApply afterSaleAppy;
    //商品信息
    private MallGoods mallGoods;

    //平台介入关闭说明标题
    private String explanTitle;
    //平台介入关闭说明
    private List<String> explanDesList;
    //实时交流记录
    private List<ConsultationRecord> consultationRecords;
    //提交申请记录
    private List<RecordData> recordDatas;

    /**
     * Kept apart from the status inside afterSaleAppy. This class reads neither, so the two hold
     * whatever values each setter was given.
     */
    private Integer applyStatus;

    private String url;

    public AfterSaleApply getAfterSaleAppy() {
        return afterSaleAppy;
    }

    public void setAfterSaleAppy(AfterSaleApply afterSaleAppy) {
        this.afterSaleAppy = afterSaleAppy;
    }

    public MallGoods getMallGoods() {
        return mallGoods;
    }

    public void setMallGoods(MallGoods mallGoods) {
        this.mallGoods = mallGoods;
    }

    public List<ConsultationRecord> getConsultationRecords() {
        return consultationRecords;
    }

    public void setConsultationRecords(List<ConsultationRecord> consultationRecords) {
        this.consultationRecords = consultationRecords;
    }

    public List<RecordData> getRecordDatas() {
        return recordDatas;
    }

    public void setRecordDatas(List<RecordData> recordDatas) {
        this.recordDatas = recordDatas;
    }

    public String getExplanTitle() {
        return explanTitle;
    }

    public void setExplanTitle(String explanTitle) {
        this.explanTitle = explanTitle;
    }

    public List<String> getExplanDesList() {
        return explanDesList;
    }

    public void setExplanDesList(List<String> explanDesList) {
        this.explanDesList = explanDesList;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
