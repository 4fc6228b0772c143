/*
 * Starts the Spring Boot service, scanning all of com.jf.serialscreen so that core components such
 * as SessionFilter are picked up too.
 */
package com.jf.serialscreen.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 串口屏设计器服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.jf.serialscreen")
public class SerialScreenApplication {

    public static void main(String[] args) {
        SpringApplication.run(SerialScreenApplication.class, args);
    }
}
