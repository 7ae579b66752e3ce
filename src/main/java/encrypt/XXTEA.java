package encrypt;

/**
 * XXTEA 加密，结果为 Base64 字符串（请求参数 data 用）
 */
public class XXTEA {

    public static String encrypt(String data, String key) {
        return org.xxtea.XXTEA.encryptToBase64String(data, key);
    }
}
