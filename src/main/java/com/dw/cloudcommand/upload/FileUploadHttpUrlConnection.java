/*
 * Uploads one file as a single-part multipart/form-data POST over HttpURLConnection and returns
 * the server's body text. prepare() must be called first: it checks the file, opens and configures
 * the connection, adds the global headers and calls the customUrlConnection hook. startUpload()
 * then writes the body in fixed-length streaming mode, reports progress through
 * onFileUploadProgress, reads the reply and disconnects. cancel() sets a flag that the write loop
 * checks between chunks and also disconnects.
 */
package com.dw.cloudcommand.upload;

import android.os.Handler;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.HttpGlobalConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidParameterException;

public class FileUploadHttpUrlConnection {

    private String url;

    /**
     * Created by prepare() and disconnected in startUpload's finally block, so each upload needs
     * its own prepare() call.
     */
    private HttpURLConnection connection = null;
    private File uploadFile;

    private FileInputStream fileInputStream = null;
    private DataOutputStream outputStream = null;

    /**
     * Volatile so that a cancel() from another thread is seen by the write loop.
     */
    private volatile boolean canceled;
    /**
     * Kept as a field so the error path can report a code already obtained; it stays 0 if the
     * failure happens before the server replies.
     */
    private int responseCode;

    public FileUploadHttpUrlConnection(String url, File uploadFile){
        this.url = url;
        this.uploadFile = uploadFile;
    }

    /**
     * 文件上传进度回调，total为文件总长度，progress为已上传的长度
     * 传入handler时通过handler回调
     * @param total
     * @param progress
     */
    protected void onFileUploadProgress(long total, long progress){

    }

    /**
     * 自定义connection
     * @param connection
     */
    protected void customUrlConnection(HttpURLConnection connection){
        //empty
    }

    /**
     * 准备连接
     */
    public void prepare(){
        try {
            // InvalidParameterException is unchecked and none of the catch blocks below matches
            // it, so it reaches the caller of prepare().
            if(!uploadFile.exists() || uploadFile.isDirectory()){
                throw new InvalidParameterException("File not exist or is a directory:"+uploadFile.getAbsolutePath());
            }
            URL url = new URL(this.url);
            connection = (HttpURLConnection)url.openConnection();
            connection.setUseCaches(false);
            // 20 s to connect and 90 s for each read while waiting for the server's reply.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(90000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            //添加全局使用的headers
            ArrayMap<String, String> headers = HttpGlobalConfig.getInstance().getGlobalHeaders();
            if(headers != null && !headers.isEmpty()){
                try{
                    // Any exception while copying global headers is ignored, and the headers added
                    // before it remain.
                    for(String str : headers.keySet()){
                        String value = headers.get(str);
                        connection.addRequestProperty(str, value);
                    }
                }catch (Exception e){
                    //empty
                }
            }
            // addRequestProperty appends, so these values are added alongside any global header of
            // the same name instead of replacing it.
            connection.addRequestProperty("Connection","Close");
            connection.addRequestProperty("Accept", "application/json");

            //添加用户自定义的属性
            customUrlConnection(connection);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始上传文件
     * @return
     */
    public HttpResponse startUpload(){
        return startUpload(null);
    }

    /**
     * 开始上传文件
     * @param handler 用于UI显示
     * @return
     */
    public HttpResponse startUpload(Handler handler){
        try{
            String boundary= "==================================";
            // Must be set before getOutputStream(), since request headers cannot change once the
            // body has started.
            connection.addRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
            String fileName = uploadFile.getName();
            String key = "file";
            String lineEnd = "\r\n";
            String twoHyphens= "--";
            String contentDisposition = "Content-Disposition: form-data; name=\""+key+"\"; filename=\""
                    + fileName + "\"";
            String contentType = "Content-Type: application/octet-stream";
            // Must equal exactly the bytes written below. writeBytes emits one byte per char, so
            // each string's length() is its byte count here, and the file contributes
            // uploadFile.length() bytes.
            long bodyLength = (twoHyphens + boundary + lineEnd + contentDisposition + lineEnd
                    + contentType + lineEnd + lineEnd).length() + uploadFile.length()
                    + (lineEnd + twoHyphens + boundary + twoHyphens).length();
            // With a fixed length the body streams out as it is written instead of being buffered
            // whole in memory.
            connection.setFixedLengthStreamingMode(bodyLength);
            outputStream = new DataOutputStream(connection.getOutputStream());

            //头部信息
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes(contentDisposition + lineEnd);
            outputStream.writeBytes(contentType + lineEnd);
            outputStream.writeBytes(lineEnd);
            //文件本身信息
            fileInputStream = new FileInputStream(uploadFile);
            final long fileLength = uploadFile.length(); //文件长度
            byte[] buffer = new byte[1024*4];
            int localLength = 0; //本次读取的长度
            long uploadedLength = 0; //已上传的总长度
            // read returns -1 at end of file, which ends the loop.
            while((localLength = fileInputStream.read(buffer, 0, buffer.length)) > 0){
                // Checked after each read and before its write; the thrown IOException is caught
                // below and turned into a -1 response.
                if(canceled){
                    throw new IOException("FileUploadHttpUrlConnection Cancel");
                }
                outputStream.write(buffer, 0, localLength);
                // For example, a 10000-byte file with this 4096-byte buffer reports progress 4096,
                // 8192 and then 10000.
                final long end = uploadedLength + localLength;
                if(handler != null){
                    // Posting runs the callback on the handler's thread; end is captured as a
                    // final value, so each posted callback keeps its own progress even though
                    // uploadedLength keeps changing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFileUploadProgress(fileLength, end);
                        }
                    });

                }else{
                    onFileUploadProgress(fileLength, end);
                }
                uploadedLength = end;
            }
            //尾部信息
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens+boundary+twoHyphens);
            outputStream.flush();

            //服务器返回值
            responseCode = connection.getResponseCode();
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined without
            // separators.
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            bufferedReader.close();
            inputStream.close();
            String bodyStr = stringBuilder.toString();
            // 0 here and -1 in the catch block tell the two outcomes apart.
            return new HttpResponse(0, responseCode, bodyStr);
        }catch(Exception e){
            e.printStackTrace();
            // Covers cancellation, I/O errors and failures while reading the reply; the response
            // code is whatever was recorded before the failure.
            return new HttpResponse(-1, responseCode, e);
        }finally{
            if(outputStream != null){
                try{
                    outputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(fileInputStream != null){
                try{
                    fileInputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            // Runs on both the success and the failure path and releases the connection.
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * 停止上传
     */
    public void cancel(){
        // The flag is set first; disconnecting from another thread can make a blocked write or
        // read fail, which ends startUpload through its catch block.
        canceled = true;
        if(connection != null){
            try{
                connection.disconnect();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
