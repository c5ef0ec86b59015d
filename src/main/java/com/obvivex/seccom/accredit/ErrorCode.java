/*
 * Named integer result codes. Zero means success. The negative range covers initialization, server
 * connection, EMM state, parameter, single sign-on, server lookup and certificate failures.
 * Positive values are grouped under banners for grant service, app-style and facet-style codes.
 * The class holds only constants, so callers compare a received int against these names.
 */
package com.obvivex.seccom.accredit;

public class ErrorCode {
    /**
     * This is the only zero value, and every other constant here is non-zero, so a plain zero
     * check detects success.
     */
    public static final int NO_ERROR = 0;

    /**
     * Catch-all failure, kept apart from the specific negative codes that run from -2 to -17.
     */
    public static final int OPER_FAIL = -1;

    /** 安全SDK初始化时context为空*/
    public static final int INIT_ERROR_CONTEXT_IS_NULL = -2;

    /**
     * ActiveListener.onReady documents -3 as the app key not being set.
     */
    public static final int INIT_ERROR_APP_KEY_NOT_SET = -3;

    /**
     * ActiveListener.onReady documents -4 as app info not pre-registered in EMM.
     */
    public static final int INIT_ERROR_APP_NOT_REGISTERED = -4;

    public static final int INIT_ERROR_NOT_FINISHED = -5;

    /**请求EMM/Proxy服务返回连接错误*/
    public static final int SERVER_CONNECT_ERROR = -6;

    /**sec-com-sdk异常宕机*/
    public static final int EMM_UNEXPECTED_CRASH = -7;

    /**
     * Codes -8 to -10 describe EMM state: not installed, not activated, or without a logged-in
     * user.
     */
    public static final int EMM_NOT_INSTALLED = -8;

    public static final int EMM_NOT_ACTIVATED = -9;

    public static final int EMM_NOT_LOGGEDIN = -10;

    /* 入参有误 */
    public static final int INVALID_PARAMETER = -11;

    /**
     * Codes -12 to -14 belong to single sign-on.
     */
    public static final int SSO_BASIC_TOKEN_IS_NULL = -12;

    public static final int SSO_HOST_LOGIN_RETRY_EXCEED = -13;

    public static final int SSO_NOT_ACTIVE_BY_EMM = -14;

    /** 从服务器获取sag服务器id错误 */
    public static final int SERVER_GET_SAG_ID_ERROR = -15;

    /** 从服务器获取emm服务器URL错误 */
    public static final int SERVER_GET_EMM_SERVER_ERROR = -16;

    /** 证书错误 */
    public static final int CERT_ERROR = -17;

    ///////////////////////////////////////////////////////////////////////////
    // grant服务返回错误码
    ///////////////////////////////////////////////////////////////////////////
    public static final int PROXY_ERROR_INVALID_PINCODE = 201;
    /**
     * Grant codes are spread over 1xx, 2xx, 3xx, 1xxx, 2xxx and 3xxx values, so a code's magnitude
     * alone does not place it in this group.
     */
    public static final int PROXY_ERROR_PINCODE_EXPIRED = 104;
    public static final int PROXY_ERROR_AUTHENTICATION_FAILED = 2001;
    public static final int PROXY_ERROR_USER_NOT_EXIST  = 3001;
    public static final int PROXY_ERROR_INVALID_CREDENTIAL = 3002;
    public static final int PROXY_ERROR_GRANT_SERVICE_EXCEPTION = 1005;
    public static final int APP_CONFIG_NULL = 1006;
    public static final int APP_CONFIG_DISABLE = 1008;
    public static final int PROXY_ERROR_REQUEST_EXPIRED = 1004;
    public static final int APP_SSO_DISABLE = 1010;
    /** HTML5票据申请时服务端属性有缺失 */
    public static final int ERROR_NO_RP_INFO = 315;
    /** HTML5票据申请权限控制失败 */
    public static final int BEMAIL_PASSTOKEN_PERMISSIONS_FAIL = 302;
    ///////////////////////////////////////////////////////////////////////////
    // app风格错误码
    ///////////////////////////////////////////////////////////////////////////
    /** 票据、token、clientId的权限鉴定出错 */
    public static final int ERROR_TOKEN_ERROR = 301;

    public static final int APP_PASSTOKEN_VIOLATION = 304;

    /** EMM鉴权接口（耦合了ids鉴权）调用错误 */
    public static final int ERROR_IDS_SERVER = 303;
    /** h5/mm验证 http header 常用错误,权限 */
    public static final int ERROR_UNAUTH = 401;
    /** 请求参数错误 */
    public static final  int ERROR_REQ_PARAMETER = 305;
    /** h5/mm证票过期 */
    public static final  int ERROR_TOKEN_EXPIRED = 306;
    /** 生成iPassport Token失败 */
    public static final  int ERROR_TOKEN_GEN_FAILED = 307;

    /** EMM鉴权接口调用错误 */
    public static final  int ERROR_EMM_SERVER_EXCEPTION = 311;

    ///////////////////////////////////////////////////////////////////////////
    // facet风格错误码
    ///////////////////////////////////////////////////////////////////////////
    public static final  int ERROR_FACET_ID_ERROR = 106;
    /**
     * Facet codes mostly sit between 101 and 113, except 204, which signals an illegal client id
     * returned by registration.
     */
    public static final  int ERROR_HOST_NOT_LOGIN = 101;
    public static final  int ERROR_HOST_LOGIN_TIMEOUT = 102;
    public static final  int ERROR_REQUEST_TOKEN_ILLEGAL = 103;
    public static final  int ERROR_GET_TOKEN_SERVER_ERROR = 104;
    public static final  int ERROR_CLIENTID_ERROR = 204 ;/*注册返回clienID非法*/
    public static final  int ERROR_REQUEST_USER_EMPTY = 112;/* 请求返回错误用户为空 */
    public static final  int ERROR_GET_RP_TOKEN_FAILED=111;/*从RP获取RPToken失败*/
    public static final  int ERROR_NO_HOST_FIND=113;/* 当前不存在host，不能做请求操作 */

    /**KERBEROS验证不成功*/
    public static final  int ERROR_KERBEROS_EXCEPTION = 344;

    /*请求OAuth服务返回错误*/
    public static final  int ERROR_OAUTH = 333;

    public static final  int ERROR_FUN_NO_FINISHED=317;/*功能暂未完成*/
}
