/*
 * Stand-in for the ipaynow plug-in's payment result (not served on Maven Central): the fields AppPayUtils reads.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    /** 00 成功, 01 失败, 02 取消, 03 未知 */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
