/*
 * Holds the server endpoints that the networking code targets. Most URLs are built by appending a
 * relative path to HTTP_REQUEST_URI_DOMAIN, and its trailing slash lets each path be joined
 * directly. Changing that base therefore moves every such endpoint at once. A few entries are
 * String.format templates, and RequestManager fills their placeholders in a fixed order.
 */
package com.telrotro.www.net;

public class HttpConstants {
   public static final String TAG = HttpConstants.class.getSimpleName();

    /**
     * A bare host and port pair, kept apart from the HTTPS base below, which names its own port
     * 8080; changing one does not change the other.
     */
    public static final String SERVER_ADDR = "api.ridehail.example";
    public static final int SERVER_PORT = 8090;


    // http request
    public static final String HTTP_REQUEST_URI_DOMAIN = "https://api.ridehail.example:8080/"; //url域名
    public static final String HTTP_REQUEST_URI_SENDSMS = HTTP_REQUEST_URI_DOMAIN + "code/send_sms";//获取验证码
    public static final String HTTP_REQUEST_URI_SIGNUP = HTTP_REQUEST_URI_DOMAIN + "user/register"; //注册
    public static final String HTTP_REQUEST_URI_REPORT = HTTP_REQUEST_URI_DOMAIN + "report/report";
    public static final String HTTP_REQUEST_URI_LOGIN = HTTP_REQUEST_URI_DOMAIN + "user/login"; //登录
    public static final String HTTP_REQUEST_BACK_CALL = HTTP_REQUEST_URI_DOMAIN + "taxi_order/back_call";
    public static final String HTTP_REQUEST_COUPON_LIST = HTTP_REQUEST_URI_DOMAIN + "wallet/coupon_list"; //优惠券列表
    public static final String HTTP_REQUEST_APPPRELOAD = HTTP_REQUEST_URI_DOMAIN + "taxi_order/appPreLoad";
    public static final String HTTP_REQUEST_COMMENT = HTTP_REQUEST_URI_DOMAIN + "comment/commit_comment";
    public static final String HTTP_REQUEST_HISTORY_TAXI_ORDERS = HTTP_REQUEST_URI_DOMAIN + "taxi_order/history_taxi_orders";
    public static final String HTTP_REQUEST_UPLOAD_PIC = HTTP_REQUEST_URI_DOMAIN + "user/upload_pic";
    public static final String HTTP_REQUEST_SET_MY_PROFILE = HTTP_REQUEST_URI_DOMAIN + "user/set_profile"; 
    public static final String HTTP_REQUEST_GET_MY_PROFILE = HTTP_REQUEST_URI_DOMAIN + "user/get_my_profile";
    public static final String HTTP_REQUEST_GET_HISTORY_TAXI_ORDER_DETAIL = HTTP_REQUEST_URI_DOMAIN + "taxi_order/get_history_taxi_order_detail"; 
    /**
     * Not built from the base constant and carries no port. The uid value is left open at the end,
     * so a caller appends the user id directly.
     */
    public static final String HTTP_HELP = "https://api.ridehail.example/app_h5/www/#/list/?id=0&type=0&uid="; //帮助文档

    public static final String HTTP_REQUEST_URI_FEEDBACK = HTTP_REQUEST_URI_DOMAIN + "help/feedback";
    
    public static final String HTTP_REQUEST_OK_COMMENTS = HTTP_REQUEST_URI_DOMAIN + "label/get_labels";
    public static final String HTTP_REQUEST_URI_BAD_COMMENTS = HTTP_REQUEST_URI_DOMAIN + "label/get_bad_comment_labels";

    public static final String HTTP_REQUEST_URI_CATEGORIES = HTTP_REQUEST_URI_DOMAIN + "catagorys";
    
    /**
     * Six placeholders in this order: path segment, nextPage, currentId, categoryId, type,
     * publishTime. type is %d and needs an integer argument, otherwise String.format throws
     * IllegalFormatConversionException. The %s slots accept any value.
     */
    public static final String HTTP_REQUEST_URI_SUMMARIES = HTTP_REQUEST_URI_DOMAIN + "summaries/%s?nextPage=%s&currentId=%s&categoryId=%s&type=%d&publishTime=%s";
    
    /**
     * One %s, filled with the summary id as the final path segment.
     */
    public static final String HTTP_REQUEST_URI_SUMMARY_DETAIL = HTTP_REQUEST_URI_DOMAIN+ "summaries/detail/%s";

    /**
     * Three %s values in the order nextPage, currentId, publishTime. Unlike the summaries
     * template, it has no path segment and no category.
     */
    public static final String HTTP_REQUEST_URI_GET_FAVORITES = HTTP_REQUEST_URI_DOMAIN + "getFavorites?nextPage=%s&currentId=%s&publishTime=%s";
    public static final String HTTP_REQUEST_URI_ADD_FAVORITE = HTTP_REQUEST_URI_DOMAIN + "addFavorite";
    public static final String HTTP_REQUEST_URI_REMOVE_FAVORITE = HTTP_REQUEST_URI_DOMAIN + "removeFavorite";
    public static final String SET_ROLE =  HTTP_REQUEST_URI_DOMAIN + "user/set_role"; //乘客司机切换
    public static final String GET_CAR_TYPE_LIST =  HTTP_REQUEST_URI_DOMAIN + "carType/get_car_type_list";
    public static final String GET_INVITATION_CODE =  HTTP_REQUEST_URI_DOMAIN + "code/get_invitation_code";
    public static final String GET_CANCEL_REASONS =  HTTP_REQUEST_URI_DOMAIN + "taxi_order/get_cancel_reasons";
    public static final String CHECK_UPDATE=  HTTP_REQUEST_URI_DOMAIN + "update";
    public static final String GET_CITIES =  HTTP_REQUEST_URI_DOMAIN + "user/get_cities";


}
