/*
 * Carries logistics data for one record, identified by oid, as a Serializable bean with a url, a
 * type and a jsonData string that this class stores as plain text without parsing. No
 * serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing or
 * retyping fields then stops older serialized copies from being read back.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallLogistics implements Serializable {
    private Long oid;
    private String url;
    private String jsonData;
    private Integer type;

    public void setOid(Long oid){
        this.oid=oid;
    }
    public Long getOid(){
        return oid;
    }
    public void setUrl(String url){
        this.url= url;
    }
    public String getUrl(){
        return url;
    }
    public void setJsonData(String jsonData){
        this.jsonData= jsonData;
    }
    public String getJsonData(){
        return jsonData;
    }
    public void setType(Integer type){
        this.type= type;
    }
    public Integer getType(){
        return type;
    }
}
