/*
 * Sends HTTP POST requests to a device at a given IP on BOX.FILE_PORT, either uploading a build
 * zip and a source zip with version fields, or downloading a project source archive into a
 * temporary directory. Every request is built by createHttpPost, which adds the current language
 * as a "lang" header and the shared timeouts. Both public methods return OperateStatus values
 * instead of throwing. Connection and timeout errors map to DownloadNetworkUnreachable. In a
 * download, checkStatusCode turns codes other than 200 into CoreException, and the body is read
 * either as a JSON status object or as a file named by Content-Disposition.
 */
package com.jf.serialscreen.service.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.core.exception.CoreException;
import com.jf.serialscreen.core.lang.LanguageUtil;
import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.service.constant.BOX;
import com.jf.serialscreen.service.info.ProjectInfo;
import com.jf.serialscreen.service.lang.Language;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.util.StreamUtils;

@Slf4j
public class HttpRequestUtil {

    private static final String HTTPS = "https://%s:%d/%s";
    private static final String HTTP = "http://%s:%d/%s";

    private static final String file_upload = "file/upload";
    private static final String project_source_download = "file/src/download";

    /**
     * Shared by every request: 10 seconds to open the connection and 30 seconds of inactivity
     * while waiting for data, after which a SocketTimeoutException is raised.
     */
    private static final RequestConfig connect10STimeout30S = RequestConfig
            .custom()
            .setConnectTimeout(10000)
            .setSocketTimeout(30000)
            .build();

    private static HttpPost createHttpPost(String url) {
        HttpPost httpPost = new HttpPost(url);
        // 通信时使用可服务语言编码
        httpPost.setHeader("lang", LanguageUtil.getLanguage());
        // 配置超时
        httpPost.setConfig(connect10STimeout30S);
        return httpPost;
    }


    /**
     * https协议请求
     */
    private static HttpPost getHttpsPost(String ip, int port, String path) {
        return createHttpPost(String.format(HTTPS, ip, port, path));
    }

    private static HttpPost getHttpPost(String ip, int port, String path) {
        return createHttpPost(String.format(HTTP, ip, port, path));
    }


    /**
     * 请求上传
     */
    public static OperateStatus uploadProjectInfo(String binZipPath, String sourceZipPath, ProjectInfo projectInfo) {
        // Both archives are checked before any connection is opened, the bin zip first, so when
        // both are missing only HttpNotFindProject is reported.
        Language language = Language.getInstance();
        File file = new File(binZipPath);
        if (!file.exists()) {
            return OperateStatus.failure(language.HttpNotFindProject);
        }

        File srcFile = new File(sourceZipPath);
        if (!srcFile.exists()) {
            return OperateStatus.failure(language.SourceNullFile);
        }

        HttpPost httpPost = getHttpPost(projectInfo.getIp(), BOX.FILE_PORT, file_upload);
        // This runs outside the try block, so an exception here, such as a null getDevice(),
        // reaches the caller instead of becoming an OperateStatus.
        MultipartEntityBuilder multipartEntityBuilder = getMultipartEntityBuilder(file, srcFile, projectInfo);
        HttpEntity httpEntity = multipartEntityBuilder.build();
        httpPost.setEntity(httpEntity);
        // The response is closed before the client. The result is taken from the JSON "success"
        // field, and an absent field counts as false; the server's "msg" becomes the failure text.
        try (
                CloseableHttpClient httpClient = HttpClientBuilder.create().build();
                CloseableHttpResponse httpResponse = httpClient.execute(httpPost)
        ) {
            JSONObject result = JSON.parseObject(EntityUtils.toString(httpResponse.getEntity()));
            if (!result.getBooleanValue("success")) {
                return OperateStatus.failure(result.getString("msg"));
            }
            log.info(language.UploadedPackageSuccess);
            return OperateStatus.defaultSuccess();
        } catch (SocketException | SocketTimeoutException | ConnectTimeoutException e) {
            log.error("Download project exception", e);
            return OperateStatus.failure(Language.getInstance().DownloadNetworkUnreachable);
        } catch (Exception e) {
            log.error("Upload project", e);
            return OperateStatus.failure(MessageFormat.format(language.Network, projectInfo.getIp()));
        }
    }

    private static MultipartEntityBuilder getMultipartEntityBuilder(File file, File srcFile, ProjectInfo projectInfo) {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // RFC6532 mode lets part headers such as file names carry UTF-8 characters.
        multipartEntityBuilder.setMode(HttpMultipartMode.RFC6532);
        multipartEntityBuilder.addBinaryBody("file", file);
        // 添加源码工程
        multipartEntityBuilder.addBinaryBody("source", srcFile);
        // Values become text by string concatenation, so a code of 3 is sent as "3".
        multipartEntityBuilder.addTextBody("ideMainVersion", "" + projectInfo.getMainVersionCode());
        multipartEntityBuilder.addTextBody("ideVersionCode", "" + projectInfo.getVersionCode());
        multipartEntityBuilder.addTextBody("minBoxCompatibleVersion", "" + projectInfo.getIdeCompatibleStartCode());
        multipartEntityBuilder.addTextBody("maxBoxCompatibleVersion", "" + projectInfo.getIdeCompatibleEndCode());
        multipartEntityBuilder.addTextBody("hcontrolCode", projectInfo.getDevice().getCode());
        return multipartEntityBuilder;
    }

    /**
     * 服务执行返回码处理
     */
    private static void checkStatusCode(HttpResponse httpResponse) {
        // Only 200 passes. Every other code, including other 2xx values, throws CoreException, so
        // callers must handle codes such as 204 before calling this.
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            return;
        }
        Language language = Language.getInstance();
        // 600 and 601 share one message. Unlisted codes fall to the default, which embeds the
        // number; for example, 404 yields NetworkCode formatted with 404.
        switch (statusCode) {
            case 600:
            case 601:
                throw new CoreException(language.BadRequest);
            case 608:
                throw new CoreException(language.DeviceOffline);
            case 602:
                throw new CoreException(language.AccountNotBound);
            case 603:
                throw new CoreException(language.DeviceNotBound);
            case 501:
                throw new CoreException(language.UnsupportedFeature);
            default:
                throw new CoreException(MessageFormat.format(language.NetworkCode, statusCode));
        }
    }

    /**
     * 下载项目源码
     */
    public static OperateStatus downloadProjectSource(String ip, String password, File tempDirectory) {
        HttpPost httpPost = getHttpPost(ip, BOX.FILE_PORT, project_source_download);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("password", password));
        httpPost.setEntity(EntityBuilder
                .create()
                .setContentType(ContentType.create("application/x-www-form-urlencoded", "UTF-8"))
                .setParameters(params)
                .build());
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            try (CloseableHttpResponse httpResponse = client.execute(httpPost)) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // 204 is tested before checkStatusCode, which would otherwise throw the generic
                // NetworkCode error, so an empty result gets the specific NoDownloadProjectSource
                // message.
                if (statusCode == 204) {
                    return OperateStatus.failure(Language.getInstance().NoDownloadProjectSource);
                }
                checkStatusCode(httpResponse);
                HttpEntity entity = httpResponse.getEntity();
                if (entity == null) {
                    return OperateStatus.failure(Language.getInstance().NoDownloadProjectSource);
                }
                Header contentType;
                // A JSON content type means the server sent a status object instead of the
                // archive, so no file is written.
                if ((contentType = entity.getContentType()) != null && contentType.getValue().contains("json")) {
                    String responseString = readInputStream(entity.getContent());
                    JSONObject statusJson = JSONObject.parseObject(responseString);
                    return statusJson.getBoolean("success") ? OperateStatus.failure(Language.getInstance().NoDownloadProjectSource) :
                            OperateStatus.failure(statusJson.getString("msg"));
                } else {
                    // The name is the filename parameter of the first Content-Disposition element;
                    // if the header or the parameter is missing, the download counts as absent.
                    // For example, filename=a%20b.zip decodes to "a b.zip", and URLDecoder also
                    // turns "+" into a space.
                    Header contentHeader = httpResponse.getFirstHeader("Content-Disposition");
                    HeaderElement[] values = contentHeader != null ? contentHeader.getElements() : new HeaderElement[0];
                    NameValuePair param = values.length != 0 ? values[0].getParameterByName("filename") : null;
                    if (param == null) {
                        return OperateStatus.failure(Language.getInstance().NoDownloadProjectSource);
                    }
                    String fileName = param.getValue();
                    fileName = URLDecoder.decode(fileName, StandardCharsets.UTF_8);
                    // 只保留文件名，防止写出临时目录
                    fileName = new File(fileName).getName();
                    File outFile = new File(tempDirectory + File.separator + fileName);
                    // If a file with this name already exists, createNewFile returns false and the
                    // stream below overwrites it.
                    outFile.createNewFile();
                    try (
                            FileOutputStream os = new FileOutputStream(outFile)
                    ) {
                        // Success carries the written File. A read or write failure while copying
                        // is reported here as DownloadProjectSourceFailed and does not reach the
                        // outer network handler.
                        StreamUtils.copy(entity.getContent(), os);
                        return OperateStatus.success(outFile);
                    } catch (Exception e) {
                        return OperateStatus.failure(Language.getInstance().DownloadProjectSourceFailed);
                    }
                }
            }
        } catch (SocketException | SocketTimeoutException | ConnectTimeoutException e) {
            log.error("Download project exception", e);
            return OperateStatus.failure(Language.getInstance().DownloadNetworkUnreachable);
        } catch (Exception e) {
            log.error("Download project exception", e);
            return OperateStatus.failure(Language.getInstance().DownloadProjectSourceFailed);
        }
    }

    /**
     * Reads the stream as UTF-8 line by line, rejoins the lines with "\n" and drops the last one,
     * so "a\r\nb\n" becomes "a\nb". On a read error it logs the error and returns the text read so
     * far.
     */
    private static String readInputStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp).append("\n");
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
                sb.setLength(sb.length() - 1);
            }
        } catch (Exception e) {
            log.error("Download project exception", e);
        }
        return sb.toString();
    }

}
