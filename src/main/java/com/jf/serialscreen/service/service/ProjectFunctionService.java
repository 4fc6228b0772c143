/*
 * Implements the project functions behind ProjectFacade and registers itself there once Spring has
 * built it. Creating a project hands the file work to ProjectService and then opens the returned
 * .ea path; download opens a given path directly. Opening makes a WebSession with a fresh ID, adds
 * it to SessionUtil and returns the ID as the result's data, so the limit that isProjectFull
 * checks counts every open session.
 */
package com.jf.serialscreen.service.service;

import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.session.WebSession;
import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.facade.ProjectFacade;
import com.jf.serialscreen.service.info.ProjectInfo;
import com.jf.serialscreen.service.listener.JFApplicationListener;
import com.jf.serialscreen.service.util.UUIDUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 工程功能实现：新建、打开工程，启动时注册到 {@link ProjectFacade}
 */
@Service
public class ProjectFunctionService implements ProjectFacade.ProjectFunction {

    private final Logger logger = LoggerFactory.getLogger(ProjectFunctionService.class);

    /** 最多同时打开的工程数 */
    private static final int MAX_PROJECTS = 10;

    @Autowired
    private ProjectService projectService;

    @PostConstruct
    public void init() {
        // Runs in @PostConstruct, after injection, so facade callers get a bean whose
        // projectService is already set.
        ProjectFacade.register(this);
    }

    @Override
    public OperateStatus create(ProjectInfo projectInfo) {
        // Any exception from creating or opening is logged and returned as a -1 result carrying
        // the exception message instead of being thrown.
        try {
            return open(projectService.create(projectInfo));
        } catch (Exception e) {
            logger.error("Create project failed", e);
            return OperateStatus.failure(e.getMessage());
        }
    }

    @Override
    public void edit(ProjectInfo projectInfo) {
        // 工程文件已由 ProjectService.edit 保存
    }

    @Override
    public OperateStatus download(String eaFilePath) {
        return open(eaFilePath);
    }

    @Override
    public boolean isProjectFull() {
        // With 9 sessions open this is false; with 10, 10 >= 10 makes it true.
        return SessionUtil.count() >= MAX_PROJECTS;
    }

    @Override
    public List<String> findLocal() {
        List<String> ips = new ArrayList<>();
        try {
            // Skips interfaces that are down or loopback and keeps only IPv4 addresses; a
            // SocketException returns what was collected so far, possibly an empty list.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    Collections.list(networkInterface.getInetAddresses()).stream()
                            .filter(address -> address instanceof Inet4Address)
                            .forEach(address -> ips.add(address.getHostAddress()));
                }
            }
        } catch (SocketException e) {
            logger.error("Find local address failed", e);
        }
        return ips;
    }

    /**
     * 打开工程，返回新会话ID
     */
    private OperateStatus open(String eaFilePath) {
        File eaFile = new File(eaFilePath);
        // The project folder is the .ea file's parent and the session keeps the file's name; the
        // ID is a 32-character hex UUID without dashes.
        WebSession session = new WebSession(UUIDUtil.getUUID(), eaFile.getParent(), eaFile.getName());
        SessionUtil.addSession(session);
        logger.info("project：https://localhost:" + JFApplicationListener.getPort() + "/sscreen?sid=" + session.getId());
        return OperateStatus.success(session.getId());
    }
}
