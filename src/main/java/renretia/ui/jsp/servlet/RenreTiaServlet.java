package renretia.ui.jsp.servlet;

import javax.servlet.http.HttpServlet;

/**
 * The base of the framework's servlets, each served at the path its {@link ServletPath} names.
 */
public abstract class RenreTiaServlet extends HttpServlet {

}
