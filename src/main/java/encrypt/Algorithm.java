/*
 * Holds string constants that name digest algorithms.
 */
package encrypt;

/**
 * 摘要加密算法.
 */
public class Algorithm {
    /**
     * Name of the MD5 message digest algorithm.
     */
    public final static String MD5 = "MD5";
    /**
     * SHA安全散列算法
     */
    public final static String SHA1 = "SHA1";
}
