/*
 * Holds the server endpoint URLs as compile-time string constants, each built by joining one base
 * root, a module segment and an action name. Each nested class stands for one module, pay,
 * personal, common or video, and keeps its module segment in a private prefix that only its own
 * constants use. Many actions add an "inner/" segment between the module and the action name, and
 * the trailing comments tag these 内, while the plain ones are tagged 外. Changing BASE_URL moves
 * every endpoint at once.
 */
package com.vellanex.shixin.http;

public final class BaseUrl {

    /**
     * It must end with "/", because each module prefix is appended to it without a separator.
     */
    private static final String BASE_URL = "https://server.example/shixin/rest/";

    public static final class Pay {
        /**
         * This prefix also ends with "/", so every action below is joined straight onto it.
         */
        private static final String pay = BASE_URL + "pay/";

        public static final String alipay_notify = pay + "alipay_notify"; //支付宝回调-外
        public static final String weixin_notify = pay + "weixin_notify"; //微信回调-外
        /**
         * Unlike the two notify paths above, this one goes through the inner/ sub-path.
         */
        public static final String addBalanceRecord = pay + "inner/addBalanceRecord"; //增加余额消费记录
    }

    public static final class Personal {
        /**
         * Holds the member actions: sign-up, login, profile edits, cash-out accounts, ranking and
         * favourites.
         */
        private static final String personal = BASE_URL + "personal/";

        public static final String sendCode = personal + "sendCode";//发送短信验证码-外
        public static final String register = personal + "register";//注册-外
        public static final String login = personal + "login";//登录-外
        public static final String thirdLogin = personal + "thirdLogin";//第三方登录-外
        /**
         * Resolves to the base root followed by "personal/getRankMemberList". ZuixinFragment
         * requests it through HttpUtils.get together with a token.
         */
        public static final String getRankMemberList = personal + "getRankMemberList";//获取排名列表-外
        public static final String forgetPwd = personal + "forgetPwd";//忘记密码-外
        public static final String getBankByAccount = personal + "getBankByAccount";//银行卡号识别信息-外
        /**
         * From here most actions resolve to the base root followed by "personal/inner/" and the
         * action name, for example "personal/inner/getMemberById".
         */
        public static final String getMemberById = personal + "inner/getMemberById";//根据id获取会员-内
        public static final String updateAvatar = personal + "inner/updateAvatar";//修改头像-内
        public static final String updateNickname = personal + "inner/updateNickname";//修改昵称-内
        public static final String updateSignature = personal + "inner/updateSignature";//修改签名-内
        public static final String updateSex = personal + "inner/updateSex";//修改性别-内
        public static final String updateAddress = personal + "inner/updateAddress";//修改地址-内
        public static final String updatePwd = personal + "inner/updatePwd";//修改密码-内
        public static final String videoAuth = personal + "inner/videoAuth";//视频认证-内
        public static final String addCashAccount = personal + "inner/addCashAccount";//增加提现账号-内
        public static final String getCashAccountList = personal + "inner/getCashAccountList";//获取提现账号列表-内
        public static final String personalDingzhi = personal + "inner/personalDingzhi";//个性定制-内
        public static final String cashApply = personal + "inner/cashApply";//提现申请-内
        /**
         * This one has no inner/ segment, even though it sits among the inner actions.
         */
        public static final String getBalanceConfigList = personal + "getBalanceConfigList";//获取余额配置列表-外
        public static final String getPersonalVideoList = personal + "inner/getPersonalVideoList";//获取个人视频列表-内
        public static final String vipRecharge = personal + "inner/vipRecharge";//vip开通-内
        public static final String getPersonalHome = personal + "inner/getPersonalHome";//获取个人主页-内
        public static final String getCollectMemberList = personal + "inner/getCollectMemberList";//获取收藏会员列表-内
        public static final String collectMember = personal + "inner/collectMember";//收藏/取消会员-内
    }

    public static final class Common {
        /**
         * Holds shared actions: file upload, bank list, version check, dictionary values and the
         * VIP recharge config.
         */
        private static final String common = BASE_URL + "common/";

        public static final String uploadFile = common + "uploadFile";//上传文件-外
        public static final String getBankList = common + "getBankList";//获取银行列表-外
        public static final String checkVersion = common + "checkVersion";//版本
        public static final String getDictionaryValue = common + "getDictionaryValue";
        public static final String getVipRechargeConfigList = common + "getVipRechargeConfigList";//获取vip充值配置
    }

    public static final class Video {
        /**
         * Every video action except uploadVideo goes through the inner/ sub-path.
         */
        private static final String video = BASE_URL + "video/";

        public static final String getVideoList = video + "inner/getVideoList";//获取视频列表-内
        public static final String getCollectVideoList = video + "inner/getCollectVideoList";//获取收藏视频列表-内
        public static final String getVideoDetail = video + "inner/getVideoDetail";//获取视频详情-内
        public static final String getVideoCommentList = video + "inner/getVideoCommentList";//获取视频评论列表-内
        public static final String publishComment = video + "inner/publishComment";//发表视频评论-内
        public static final String zanVideo = video + "inner/zanVideo";//点赞-内
        public static final String shareVideo = video + "inner/shareVideo";//分享-内
        public static final String sendRedPaperForVideo = video + "inner/sendRedPaperForVideo";//赠送视频红包-内
        public static final String publishVideo = video + "inner/publishVideo";//发布视频-内
        /**
         * Resolves to the base root followed by "video/uploadVideo", outside the inner/ sub-path.
         */
        public static final String uploadVideo = video + "uploadVideo";//上传视频-外
    }
}
