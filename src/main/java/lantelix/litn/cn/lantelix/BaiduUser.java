/*
 * Three static string constants for an API key, a secret key and an app id.
 */
package lantelix.litn.cn.lantelix;

public class BaiduUser {
    public final static String APIKey = "YOUR_API_KEY";

    public final static String SecretKey = "YOUR_SECRET_KEY";

    public final static String ID = "YOUR_APP_ID";
}
