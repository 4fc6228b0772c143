/*
 * Groups the enums for protocol, command type, command format, screen orientation, page type and
 * proxy connection mode as nested types. Each constant carries a Schema title for the generated
 * API documentation.
 */
package com.jf.serialscreen.service.constant;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "枚举常量")
public class EnumConstant implements Serializable {

    /**
     * name() and valueOf use these exact identifiers, so renaming a constant such as TCPClient
     * changes any text form built from it.
     */
    @Schema(title = "协议类型", description = "网络协议类型")
    public enum ProtocolType {
        @Schema(title = "COM")
        COM,
        @Schema(title = "TCPClient")
        TCPClient,
        @Schema(title = "TCPServer")
        TCPServer,
        @Schema(title = "UDP")
        UDP,
        @Schema(title = "Websocket")
        Websocket;
    }

    @Schema(title = "指令类型", description = "指令类型")
    public enum CommandType {
        @Schema(title = "通用类型")
        COMMON,
        @Schema(title = "数字类型")
        NUMBER,
        @Schema(title = "矩阵类型")
        MATRIX;
    }


    @Schema(title = "指令格式", description = "执行的指令格式")
    public enum CommandFormat {
        @Schema(title = "16进制指令")
        Hex,
        @Schema(title = "ASCII码指令")
        ASCII;
    }

    /**
     * Orientation, PageType and ProxyPatternType have Schema titles only on their constants, not
     * on the enum type.
     */
    public enum Orientation {
        @Schema(title = "竖屏")
        Portrait,
        @Schema(title = "横屏")
        Landscape
    }

    public enum PageType {
        @Schema(title = "页面")
        Page,
        @Schema(title = "子页面")
        SubPage,
        @Schema(title = "弹窗")
        Window;
    }

    public enum ProxyPatternType {
        @Schema(title = "本地连接")
        LOCAL,
        @Schema(title = "远程连接")
        REMOTE
    }
}
