package com.dranoria.videoedit.mgr;

/**
 * 用户密码的加解密接口
 */
public interface IPWDMaker {
    /**
     * @param pwd 明文
     * @return 密文
     */
    String encode(String pwd);

    /**
     * @param pwd 密文
     * @return 明文
     */
    String decode(String pwd);
}
