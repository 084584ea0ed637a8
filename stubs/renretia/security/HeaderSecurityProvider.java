package renretia.security;

import com.google.inject.Inject;
import com.google.inject.Provider;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the sign-in service, which is not part of this module: the signed-in user is the
 * name the request carries in the X-Remote-User header, and nobody without one.
 */
public class HeaderSecurityProvider implements SecurityProvider {

    public static final String USER_HEADER = "X-Remote-User";

    @Inject
    private Provider<HttpServletRequest> request;

    @Override
    public String getUser() {
        return request.get().getHeader(USER_HEADER);
    }

}
