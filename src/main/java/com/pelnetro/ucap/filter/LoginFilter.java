/*
 * Redirects every request whose HTTP session lacks the attribute "session" to the configured login
 * page, carrying the request parameters along in the query string. Requests that have the
 * attribute continue down the chain. init must run first, since loginPage is only set there.
 */
package com.pelnetro.ucap.filter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>使用说明</p>
 * 登录过滤器，在web.xml中配置：
 * <filter>
 *      <filter-name>UcapLoginFilter</filter-name>
 *      <filter-class>com.pelnetro.ucap.filter.LoginFilter</filter-class>
 *      <init-param>
 *          <param-name>loginPage</param-name>
 *          <param-value>/login.jtml</param-value>
 *      </init-param>
 * </filter>
 */
public class LoginFilter implements Filter {

    private String loginPage; //增加登录页面配置

    public void init(FilterConfig filterConfig) throws ServletException {
        loginPage = filterConfig.getInitParameter("loginPage"); //获取登录页面的路径
    }

    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {

        HttpServletRequest req = (HttpServletRequest) request;

        String page = req.getContextPath() + loginPage; //转向登录页面

        // getSession() with no argument creates a session when none exists, so this check never
        // sees a null session.
        if (req.getSession().getAttribute("session") == null) {
            Map map = request.getParameterMap();
            if (map != null){
                Iterator itr = map.keySet().iterator();
                while (itr.hasNext()){
                    String key = (String)itr.next();
                    // Only the first value of a multi-valued parameter is kept, and values are
                    // URL-encoded as UTF-8. With parameters a=1 and b="x y", the redirect becomes
                    // /ctx/login.jtml?a=1&b=x+y, with pairs in the map's iteration order.
                    String val = URLEncoder.encode(request.getParameter(key), "UTF-8");
                    // The first appended pair gets "?" and later ones get "&"; if loginPage
                    // already holds a query string, every pair uses "&".
                    if (page.indexOf("?") >= 0){
                        page +=  "&" + key + "=" + val;
                    } else {
                        page +=  "?" + key + "=" + val;
                    }
                }
            }

            HttpServletResponse resp = (HttpServletResponse) response;
            resp.sendRedirect(page);
        } else {
            chain.doFilter(request, response);
        }

    }

    public void destroy() {

    }

}
