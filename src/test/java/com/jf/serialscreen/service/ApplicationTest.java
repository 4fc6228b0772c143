/*
 * Checks the running service end to end. It confirms that JFApplicationListener reports the port
 * the test server got, that Swagger UI and the OpenAPI docs are served over HTTPS under the
 * /sscreen context path, and that the local-address endpoint returns only non-loopback IPv4
 * addresses. HTTPS calls go through a client whose trust comes from the keystore on the test
 * classpath.
 */
package com.jf.serialscreen.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.jf.serialscreen.service.listener.JFApplicationListener;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.server.LocalServerPort;

class ApplicationTest extends ApiTestBase {

    @LocalServerPort
    private int port;

    /** 以服务自己的证书为信任 */
    private HttpClient httpsClient() throws Exception {
        // Uses the PKCS12 keystore on the test classpath as the trust store, so the server's own
        // certificate validates without turning off checks; null key managers mean no client
        // certificate is sent.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/keystore.p12")) {
            keyStore.load(in, "sscreen".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trust.getTrustManagers(), null);
        return HttpClient.newBuilder().sslContext(sslContext).build();
    }

    @Test
    void serverAndSwaggerAnswerOverHttpsAtTheLoggedPort() throws Exception {
        // The port logged in each project URL must be the one the test server really listens on.
        assertThat(JFApplicationListener.getPort()).isEqualTo(port);
        HttpClient client = httpsClient();

        HttpResponse<String> swagger = client.send(HttpRequest.newBuilder(
                URI.create("https://localhost:" + port + "/sscreen/swagger-ui/index.html")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(swagger.statusCode()).isEqualTo(200);

        HttpResponse<String> docs = client.send(HttpRequest.newBuilder(
                URI.create("https://localhost:" + port + "/sscreen/v3/api-docs")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Checks paths from several controllers, including the templated image path, to show that
        // their mappings reach the generated docs.
        assertThat(JSON.parseObject(docs.body()).getJSONObject("paths").keySet()).contains("/project/create",
                "/page/savePageTree", "/jfFlow/saveJfFlowData", "/images/{sid}/images/{name}", "/proxy/findLocal");
    }

    @Test
    void findLocalListsIpv4AddressesWithoutLoopback() throws Exception {
        // allSatisfy also passes on an empty list, as on a host with no non-loopback IPv4
        // interface.
        assertThat(call("/proxy/findLocal", null).getJSONArray("data").toJavaList(String.class))
                .allSatisfy(ip -> assertThat(InetAddress.getByName(ip))
                        .isInstanceOf(Inet4Address.class)
                        .matches(address -> !address.isLoopbackAddress()));
    }
}
