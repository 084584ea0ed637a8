package renretia.ui.jsp.servlet;

import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.model.Query;
import renretia.search.QueryFactory;

/**
 * A servlet that gets the query built from the request's parameters and its own config, held in
 * the settings under the group "servlet" and its class name.
 */
public abstract class SecureRenreTiaServlet extends RenreTiaServlet {

    public static final String CONFIG_GROUP = "servlet";

    @Inject
    private QueryFactory queryFactory;

    @Inject
    private Fig fig;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response, queryFactory.fromParameters(request.getParameterMap()), fig.get(CONFIG_GROUP, getClass().getSimpleName()));
    }

    protected abstract void doGet(HttpServletRequest request, HttpServletResponse response, Query query, Config conf) throws ServletException, IOException;

}
