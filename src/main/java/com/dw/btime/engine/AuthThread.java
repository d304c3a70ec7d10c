/*
 * Performs one key-exchange authentication attempt. run issues a GET for the server's RSA public
 * key, and that listener decodes the key and calls applyToken. applyToken generates a fresh
 * 1024-bit client key pair, encrypts the client public key with the server key and POSTs it
 * together with device info. The POST listener base64-decodes the reply, decrypts it with the
 * client private key, parses it into AuthRes and passes it to deliverResult. Each failure goes
 * through reportError, which appends to AuthTask's shared log and calls the callback with a
 * negative local code or the network rc. The key fields are written in the first step and read in
 * the later ones, so the steps depend on this order.
 */
package com.dw.btime.engine;

import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.auth.AuthTokenApplyData;
import com.dw.core.utils.GsonUtil;
import com.dw.encrypt.jni.Policy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class AuthThread extends Thread {
    private final CloudCommand cloudCommand;
    private final AuthTask.OnAuthResultCallback resultCallback;
    // 服务器公钥
    private RSAPublicKey serverPublicKey;
    // 客户端的公私钥
    private RSAPublicKey clientPublicKey;
    private RSAPrivateKey clientPrivateKey;
    /**
     * Base64 text of the server key as returned by Policy.btRailFenceD; it is sent back unchanged
     * as publicKey in the token request.
     */
    private String publicKeyB64;

    /**
     * Local failure codes passed to the callback as rc. getErrorInfo gives each one its message,
     * and any other non-zero rc is described as a network error.
     */
    public static final int ERROR_RET_CLASS_ERROR = -800;
    public static final int ERROR_RET_SERVER_RSA_INVALID = -801;
    public static final int ERROR_RET_RSA_CLIENT_GENERATE = -802;
    public static final int ERROR_RET_RSA_CLIENT_B64E = -803;
    public static final int ERROR_RET_RSA_ENCRYPT_ERROR = -804;
    public static final int ERROR_RET_RSA_DECRYPT_ERROR = -805;
    public static final int ERROR_RET_RSA_CLIENT_B64D = -806;

    public AuthThread(CloudCommand cloudCommand, AuthTask.OnAuthResultCallback resultCallback) {
        this.cloudCommand = cloudCommand;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the constructor; the work
        // continues in the response listeners.
        super.run();
        fetchServerPublicKey();
    }

    /**
     * action1
     * 获取服务器的公钥
     */
    private void fetchServerPublicKey() {
        cloudCommand.runGetHttps("/auth/public/key/publish",
                null, String.class, new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestId, int rc, Object retObject) {
                        // A network failure ends the attempt with the CloudCommand rc itself,
                        // which getErrorInfo labels as a network error.
                        if (rc != 0) {
                            reportError(rc);
                            return;
                        }
                        if (retObject instanceof String) {
                            String pubKeyRes = (String) retObject;
                            BTLog.i("newAuth", "key/publish res: " + pubKeyRes);
                            // An empty result from this call is reported as an invalid server key.
                            publicKeyB64 = Policy.btRailFenceD(pubKeyRes);
                            if (TextUtils.isEmpty(publicKeyB64)) {
                                AuthTask.appendLog("action1 railFence failed:" + pubKeyRes);
                                reportError(ERROR_RET_SERVER_RSA_INVALID);
                                return;
                            }
                            // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding;
                            // otherwise generatePublic throws and the catch reports
                            // ERROR_RET_SERVER_RSA_INVALID.
                            byte[] bytes = Policy.b64D(publicKeyB64);
                            if (bytes != null) {
                                try {
                                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                    X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(bytes);
                                    serverPublicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
                                    // 进入下一个action
                                    int errorRet = applyToken();
                                    if (errorRet != 0) {
                                        reportError(errorRet);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AuthTask.appendLog("action1 server rsa invalid");
                                    reportError(ERROR_RET_SERVER_RSA_INVALID);
                                }
                            } else {
                                AuthTask.appendLog("action1 b64d error");
                                // A null decode ends the attempt with ERROR_RET_RSA_CLIENT_B64D.
                                reportError(ERROR_RET_RSA_CLIENT_B64D);
                            }
                        } else {
                            reportError(ERROR_RET_CLASS_ERROR);
                        }
                    }

                    @Override
                    public void afterResponse(int requestId, int rc, Object retObject, Bundle data) {

                    }
                });
    }

    /**
     * action2
     * 申请 token
     *
     * @return 错误码
     */
    private int applyToken() {
        // 客户端随机生成的公私钥
        KeyPairGenerator keyPairGen;
        // A new key pair is made on every attempt, so each retry from AuthTask uses different
        // client keys. clientPrivateKey must be set before the POST listener decrypts with it.
        try {
            keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(1024, new SecureRandom());
            KeyPair keyPair = keyPairGen.generateKeyPair();
            clientPublicKey = (RSAPublicKey) keyPair.getPublic();
            clientPrivateKey = (RSAPrivateKey) keyPair.getPrivate();
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_RET_RSA_CLIENT_GENERATE;
        }
        // The label is the base64 text of the client public key's encoded form. An empty result
        // stops the attempt before any request is sent.
        String randomLabel = Policy.b64E(clientPublicKey.getEncoded(), false);
        if (TextUtils.isEmpty(randomLabel)) {
            return ERROR_RET_RSA_CLIENT_B64E;
        }
        String secretData;
        try {
            // The client public key travels only as ciphertext under the server key, and the reply
            // is later decrypted with the matching clientPrivateKey.
            secretData = encryptWithPublicKey(randomLabel, 1024, serverPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_RET_RSA_ENCRYPT_ERROR;
        }
        AuthTokenApplyData data = new AuthTokenApplyData();
        data.publicKey = publicKeyB64;
        data.deviceInfoParam = BTDeviceInfoUtils.getDeviceInfo(LifeApplication.instance);
        data.secretData = secretData;
        // The request id is not kept, so for this flow AuthTask.isRunning depends on authThread
        // alone.
        cloudCommand.runPostHttps("/auth/apply/token",
                null, data, String.class, new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestId, int rc, Object retObject) {
                        if (rc != 0) {
                            reportError(rc);
                            return;
                        }
                        if (retObject instanceof String) {
                            AuthTask.appendLog("apply token retBody: " + retObject);
                            BTLog.i("newAuth", "apply token retBody: " + retObject);
                            String retBody = (String) retObject;
                            // A null or empty decode ends the attempt with
                            // ERROR_RET_RSA_CLIENT_B64D.
                            byte[] res = Policy.b64D(retBody);
                            if (res != null && res.length > 0) {
                                try {
                                    String decryptStr = decryptWithPrivateKey(res, 1024, clientPrivateKey);
                                    // 解密结果含token，只记录长度
                                    BTLog.i("newAuth", "解密后authRes length: " + decryptStr.length());
                                    if (!TextUtils.isEmpty(decryptStr)) {
                                        // The JSON may parse to null or to an AuthRes with a
                                        // failing result code. deliverResult passes it on with rc
                                        // 0, and AuthTask's callback decides whether it counts as
                                        // success.
                                        AuthRes authRes = GsonUtil.convertJsonToObj(decryptStr, AuthRes.class);
                                        deliverResult(authRes);
                                    } else {
                                        AuthTask.appendLog("decrypt error1");
                                        reportError(ERROR_RET_RSA_DECRYPT_ERROR);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AuthTask.appendLog("decrypt error2");
                                    reportError(ERROR_RET_RSA_DECRYPT_ERROR);
                                }
                            } else {
                                AuthTask.appendLog("action2 b64d error");
                                reportError(ERROR_RET_RSA_CLIENT_B64D);
                            }
                        } else {
                            reportError(ERROR_RET_CLASS_ERROR);
                        }
                    }

                    @Override
                    public void afterResponse(int requestId, int rc, Object retObject, Bundle data) {

                    }
                });
        // Reached once the POST is issued; the outcome arrives later through the listener, not
        // through this return value.
        return 0;
    }

    //公钥加密
    private static String encryptWithPublicKey(String data, int keySize, RSAPublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] inputArray = data.getBytes(StandardCharsets.UTF_8);
        int inputLength = inputArray.length;
        // This is the PKCS#1 v1.5 limit: a 1024-bit key gives 128-byte blocks, minus 11 bytes of
        // padding, so each block holds 117 bytes of plaintext.
        int maxLength = keySize / 8 - 11;// 最大加密字节数，超出最大字节数需要分组加密
        // 可变字节数据输出流
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (inputLength > maxLength) {// 数据长度大于最大加密字节数需要分解
                byte[] cache;
                int offset = 0;
                // 按前max长度分组加密
                while (offset < inputLength) {
                    // Example with a 216-byte input: the first pass encrypts bytes 0..117. The
                    // second pass has end 234, which is not below 216, so it encrypts 117..216.
                    // Offset 234 then ends the loop, giving two 128-byte blocks, 256 bytes in all,
                    // before base64.
                    int end = offset + maxLength;
                    if (end < inputLength) {// 剩余长度仍然大于分组长度
                        cache = cipher.doFinal(Arrays.copyOfRange(inputArray, offset, end));
                    } else {// 剩余长度足够一组的
                        cache = cipher.doFinal(Arrays.copyOfRange(inputArray, offset, inputLength));
                    }
                    // 分组数据添加到输出流中
                    out.write(cache);
                    offset = end;
                }
                out.flush();
                // Blocks are joined with no separator. They can be split again only because each
                // one is exactly keySize/8 bytes long, which is how decryptWithPrivateKey cuts
                // them.
                return Policy.b64E(out.toByteArray(), false);
            } else {// 数据长度小于最大加密字节数一次数即可
                byte[] outputArray = cipher.doFinal(inputArray);
                return Policy.b64E(outputArray, false);
            }
        } finally {
            try {
                // ByteArrayOutputStream.close has no effect, so the ignored IOException does not
                // change the result.
                out.close();
            } catch (IOException e) {
            }
        }
    }

    private static String decryptWithPrivateKey(byte[] bytes, int keySize, RSAPrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // 1024位的证书，加密时最大支持117个字节，解密时为128；
        int maxLength = keySize / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] finalBuff;
        try {
            // Ciphertext is cut into 128-byte blocks, and each is decrypted on its own and
            // appended. A 256-byte input gives two blocks, while exactly 128 bytes takes the
            // single-call branch.
            if (bytes.length > maxLength) {// 如果原数据比最大长度还要长需要切割
                byte[] buff;
                int offSet = 0;
                while (offSet < bytes.length) {
                    int end = offSet + maxLength;
                    if (end < bytes.length) {// 如果满足最大长度的情况
                        buff = cipher.doFinal(Arrays.copyOfRange(bytes, offSet, end));
                    } else {// 如果剩余长度不足最大长度
                        buff = cipher.doFinal(Arrays.copyOfRange(bytes, offSet, bytes.length));
                    }
                    // 添加到输出中
                    out.write(buff);
                    offSet = end;
                }
                out.flush();
                finalBuff = out.toByteArray();
                // The bytes become a String in the platform default charset, and the caller then
                // parses that String as JSON.
                return new String(finalBuff);
            } else {// 如果不足最大限制
                finalBuff = cipher.doFinal(bytes);
                return new String(finalBuff);
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Every error in both steps goes through here, adding the code and message to AuthTask's
     * shared log before the callback runs.
     */
    private void reportError(int rc) {
        String errorInfo = getErrorInfo(rc);
        AuthTask.appendLog("rc = " + rc + ", errorInfo : " + errorInfo);
        deliverFailure(rc, errorInfo);
    }

    private void deliverFailure(int rc, String msg) {
        if (resultCallback != null) {
            resultCallback.onResult(rc, null, msg);
        }
    }

    /**
     * Always reports rc 0; checking the AuthRes, including for null, is left to the callback.
     */
    private void deliverResult(AuthRes res) {
        AuthTask.appendLog("新Auth流程成功");
        if (resultCallback != null) {
            resultCallback.onResult(0, res, null);
        }
    }

    private String getErrorInfo(int rc) {
        // Unknown codes, including any non-zero network rc from CloudCommand, fall through to the
        // default network-error text.
        switch (rc) {
            case ERROR_RET_CLASS_ERROR:
                return "返回数据空或异常";
            case ERROR_RET_SERVER_RSA_INVALID:
                return "Server返回密钥无效";
            case ERROR_RET_RSA_CLIENT_GENERATE:
                return "客户端生成RSA出错";
            case ERROR_RET_RSA_CLIENT_B64E:
                return "Base64编码出错";
            case ERROR_RET_RSA_ENCRYPT_ERROR:
                return "RSA加密出错";
            case ERROR_RET_RSA_DECRYPT_ERROR:
                return "RSA解密出错";
            case ERROR_RET_RSA_CLIENT_B64D:
                return "Base64解码出错";
            default:
                return "网络请求出错";
        }
    }
}
