/*
 * Groups the app's shared constant values into nested holder classes by purpose: timings,
 * preference and intent keys, result codes, server response codes and recorder settings. The
 * services read the Intent keys to unpack their start extras and compare server replies against
 * Code.
 */
package com.vellanex.shixin.utils;

import org.xutils.x;

public final class Constants {

    public final static class Time {
        /**
         * DURATION is sixty INTERVAL steps (60000 / 1000).
         */
        public final static int DURATION = 60000;
        public final static int INTERVAL = 1000;
    }

    public final static class Encrypt {
        public final static String KEY = "YOUR_KEY_16BYTES";
    }

    public final static class Version {
        public final static String  REMOURL = "remoUrl";
        public final static String LOCALURL = "localUrl";
        public final static String VERSION_KEY = "version";
        public final static int VALIDATA = 0xca;
        public final static int NOTIID = 0x0b;
        public final static String USERNAME = "registName";
    }

    public final static class ResultCode {
        /**
         * Distinct values 1 to 5, so no two of these codes collide.
         */
        public final static int TAKE_PHOTO = 0x01;
        public final static int FROM_ALBUM = 0x02;
        public final static int ZOOM_PIC = 0x03;
        public final static int REGISTER = 0x04;
        public final static int QUPAI_RECORD_REQUEST = 0x05;
    }

    /**
     * Status codes compared against the code field of server replies; the upload services continue
     * only on SUCCESS.
     */
    public final static class Code {
        public final static int ERROR = 0;
        public final static int SUCCESS = 1;
        public final static int NO_DATA = 2;
        public final static int EX_PARAM = 3;
        public final static int NO_AUTH = 4;
        public final static int NO_VIDEO_AUTH = 5;
        public final static int NO_BALANCE = 6;

    }

    /**
     * Unlike the other groups these fields are not final and are computed at class initialisation:
     * the duration limit is 5 × 60 = 300 and the bitrate 2000 × 1000 = 2,000,000.
     */
    public final static class Qupai{
        public static int DEFAULT_DURATION_LIMIT = 60 * 5;
        public static int DEFAULT_BITRATE = 2000 * 1000;
        /**
         * Built once when Qupai is first touched, so the xUtils application must already be set
         * up; getExternalCacheDir() returns null when shared storage is unavailable, which would
         * make the initializer fail. THUMBPATH appends .jpg directly after the trailing slash,
         * giving a path ending in /video/.jpg.
         */
        public static String VIDEOPATH = x.app().getExternalCacheDir().getAbsolutePath() + "/video/";
        public static String THUMBPATH = VIDEOPATH + ".jpg";
        public static String WATER_MARK_PATH = "assets://Qupai/watermark/watermark.png";
    }

    public final static class Preference {
        public final static String LAUCHED = "lauched";
        public final static String MEMBER = "member";
        public final static String ADDRESS = "address";
        public final static String MEMBER_ID = "member_id";
        public final static String TOKEN = "token";
    }

    public final static class Intent {
        public final static String SELECT_LIMITED = "select_limited";
        public final static String URL = "url";
        /**
         * MEMBER_ID and TOKEN hold the same strings as the matching Preference keys.
         */
        public final static String MEMBER_ID = "member_id";
        public final static String TOKEN = "token";
        public final static String VIDEO_ID = "video_id";
        public final static String THUM_PIC = "thum_pic";
        public final static String TARGET_ID = "target_id";
        public final static String SIGNATURE = "signature";
        public final static String TYPE = "type";
        public final static String PIC_LIST = "pic_list";
        public final static String MOBILE = "mobile";
        public final static String ADDRESS = "address";
        public final static String PRICE = "price";
        public final static String NICKNAME = "nickname";
        public final static String SEX = "sex";
        public final static String VIDEO_PATH = "video_path";
        public final static String TITLE = "title";
        public final static String VIDEO_TYPE = "video_type";
    }

}
