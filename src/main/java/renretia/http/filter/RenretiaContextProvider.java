package renretia.http.filter;

import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renretia.http.CookieUtils;
import renretia.http.model.RenretiaContext;

public class RenretiaContextProvider {

    public static final String VISITOR_COOKIE = "renretia_visitor";
    public static final String USER_ID = "user_id";

    /**
     * Gives the visitor's context. The user_id comes from the visitor cookie; a request without one
     * gets a new id, and the response sets the cookie.
     */
    public RenretiaContext getContext(HttpServletRequest request, HttpServletResponse response) {
        String userId = null;
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (VISITOR_COOKIE.equals(cookie.getName())) {
                    userId = cookie.getValue();
                }
            }
        }
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            response.addCookie(CookieUtils.newCookie(VISITOR_COOKIE, userId));
        }
        RenretiaContext context = new RenretiaContext();
        context.put(USER_ID, userId);
        return context;
    }

}
