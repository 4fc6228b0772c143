/*
 * Records the port when the embedded web server finishes starting and logs the service and Swagger
 * UI URLs built from it. getPort returns -1 until that event has fired, so callers must not rely
 * on it earlier.
 */
package com.jf.serialscreen.service.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/** 
 * 服务器启动监听器，获取当前服务的端口和连接地址
 */
@Component
public class JFApplicationListener implements ApplicationListener<WebServerInitializedEvent> {
    private Logger logger = LoggerFactory.getLogger(JFApplicationListener.class);
    /** 启动端口 */
    private static int port = -1;

    @Override
    public void onApplicationEvent(WebServerInitializedEvent event) {
        // Overwritten on every such event, so the last server to start decides the stored port.
        port = event.getWebServer().getPort();
        logger.info("server：https://localhost:" + port + "/sscreen");
        logger.info("swagger：https://localhost:" + port + "/sscreen/swagger-ui/index.html");
    }

    public static int getPort() {
        return port;
    }
}
