/*
 * Request body for adding goods: item id, model id and chosen quantity, each a boxed type so an
 * omitted field stays null rather than zero.
 */
package com.dw.btime.dto.mall;

public class GoodsAddReqDTO {


    private Long numIId;//商品id
    private Long modelId;//商品型号id
    private Integer num;//选购数量

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
