/*
 * Groups keys and codes shared across screens: the intent and preference keys, the edit and
 * registration types, the appraisal kinds, and the codes that tell handler requests apart.
 */
package com.bradevex.credit.application;

public class Constant {
    public static final String ACTIVITY_REQUEST_STRING = "requestString";//acrivity intent之间传递的信息的key
    public static final int EXIT_TIMEOUT = 3000;//退出应用的时间判断间隔 。
    public static final String WX_APP_ID = "";//微信的appid
    //修改手机信息的编辑类型
    public static final int EDIT_PHONE = 0;
    /**
     * Together with EDIT_PHONE, these values equal page positions 0 to 2 in QueryPagerAdapter.
     */
    public static final int EDIT_IDCARD = 1;
    public static final int EDIT_COMPANYID = 2;

    //修改信息的基本类型
    public static final int EDIT_MODLE_GOOD = 1;//重点好客户
    public static final int EDIT_MODLE_BAD = 2;//问题客户
    public static final int EDIT_MODLE_MIAOREN = 3;//苗人贷

    //注册账户的类型
    public static final int REGIST_PERSON = 0;
    /**
     * REGIST_PERSON and this value equal page positions 0 and 1 in RegistPagerAdapter.
     */
    public static final int REGIST_COMPANY = 1;


    //查看是否是第一次登陆
    public static final String IS_FIRST_USE = "first-time-use";

    //点赞和点差

    public static final int APPRAISE_GOOD = 1; //红花
    public static final int APPRAISE_BAD = 2; //黑花

    public static final int FROM_SERVER = 0x01;//请求数据包的来源

    /**
     * The client codes sit apart from FROM_SERVER (1): 0x110 is 272, and 0x120 to 0x123 are 288 to
     * 291, so no two codes collide.
     */
    public static final int FROM_CLIENT = 0x110;//请求数据包发送给handler的请求

    public static final int FROM_CLIENT_GET = 0x120;//得到好友多有请求

    public static final int FROM_CLIENT_COMPAT = 0x121;//好友按最后消息排序

    public static final int FROM_CLIENT_RECENT = 0x122;//好友按最近时间排序（最新联系人）

    public static final int FROM_CLIENT_ALL_FRIENDS = 0x123;//好友列表请求


    //发送网络请求的post返回
    public class HTTP {
        /**
         * Inner classes may declare static final compile-time constants, so this value is read as
         * Constant.HTTP.OK without any instance.
         */
        public static final int OK = 1;
    }

    public class PREFERENCE {
        public static final String BANNER_JSON = "bannerJson";
        public static final String ACCOUNT_INFO = "accountInfo";
        /**
         * PREFERENCE mixes string keys with the two values stored under the ACCOUNT_TYPE key.
         */
        public static final int ACCOUNT_TYPE_1 = 1; //普通用户
        public static final int ACCOUNT_TYPE_2 = 2; // vip用户
        public static final String ACCOUNT_TYPE = "accountType";
    }

}
