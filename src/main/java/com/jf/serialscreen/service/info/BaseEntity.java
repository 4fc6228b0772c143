/*
 * Base bean with ID, name, creation time and last-update time, annotated for the OpenAPI schema.
 */
package com.jf.serialscreen.service.info;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import javax.validation.constraints.NotBlank;

/**
 * 实体基类
 */
public class BaseEntity {

    @Schema(title = "ID")
    private String id;

    /**
     * The message is a key in braces that Bean Validation resolves from its message bundle; a
     * null, empty or whitespace-only name fails.
     */
    @Schema(title = "名称")
    @NotBlank(message = "{NameNotEmpty}")
    private String name;

    @Schema(title = "创建时间")
    private Date createTime;

    @Schema(title = "最后修改时间")
    private Date lastUpdateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
