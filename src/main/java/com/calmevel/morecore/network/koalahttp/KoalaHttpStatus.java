/*
 * Status codes: zero and the negative values are local, while 200, 401, 404 and 429 are HTTP codes
 * from the server.
 */
package com.calmevel.morecore.network.koalahttp;

public interface KoalaHttpStatus {

    /**
     * 本地默认返回状态CODE
     */

    int OK = 0;             //服务器请求处理正常
    int IO_ERROR = -101;     //读取流发生异常
    int JSON_PARSER_ERROR = -102;

    /**
     * 服务器返回状态CODE
     */

    int SC_OK = 200; //返回正常的状态码
    int REQUEST_LIMIT = 429;    //返回请求次数过多接口
    int USER_LOGOUT = 401;  // user未登录
    int PAGE_NOT_FOUND = 404;
}
