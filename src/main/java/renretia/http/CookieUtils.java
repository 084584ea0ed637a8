package renretia.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

public class CookieUtils {

    /**
     * Makes a cookie for the whole site. The value is URL-encoded, so that any text is a legal
     * cookie value.
     */
    public static Cookie newCookie(String name, String value) {
        Cookie cookie = new Cookie(name, URLEncoder.encode(value, StandardCharsets.UTF_8));
        cookie.setPath("/");
        return cookie;
    }

}
