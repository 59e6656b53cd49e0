/*
 * Blocks a web application once a trial period has run out by redirecting requests to a tip page.
 * init reads the tipPage parameter, then loads the property "key" from trialConfig.properties
 * under WEB-INF/classes and splits it on "-" into an encrypted start time and an encrypted day
 * count. These are held in static fields, so every instance in the same class loader shares them.
 * On each request doFilter decrypts both values, counts the whole days since the start time and
 * compares them with the allowed days. The public checkTrialDate runs the same check for callers
 * that only need the answer.
 */
package com.pelnetro.ucap.filter;

import com.pelnetro.ucap.encrypt.DESEncrypt;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertyBase;
import com.pelnetro.ucap.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * <p>使用说明</p>
 * 试用版过滤器，在web.xml中配置：
 * <filter>
 *     <filter-name>T_AppTrialVersionFilter</filter-name>
 *     <filter-class>com.pelnetro.ucap.filter.AppTrialVersionFilter</filter-class>
 *     <!--需要跳转到的提示页面 -->
 *     <init-param>
 *         <param-name>tipPage</param-name>
 *         <param-value>/tipPage.jsp</param-value>
 *      </init-param>
 * </filter>
 *
 * <filter-mapping>
 *     <filter-name>T_AppTrialVersionFilter</filter-name>
 *     <url-pattern>/*</url-pattern>
 * </filter-mapping>
 * <p>
 * 在\developCenter\WEB-INF\classes目录中配置试用版配置文件 trialConfig.properties中加入
 * 试用开始时间的加密串——试用时间（单位：天）的加密串
 */
public class AppTrialVersionFilter implements Filter {
    //试用版配置文件名称
    private static String propepty_file_name = "trialConfig.properties";
    //试用到期之后需要跳转到的提示页面，在init方法中赋值
    private static String _tipPage = "/tipPage.jsp";
    //试用开始时间的加密串
    private static String _trialStartTime = "";
    //试用时间（单位:天）的加密串
    private static String _trialDay = "";

    /**
     * Decryption and the date check run again on every request; nothing is cached between calls.
     */
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest)request;

        String decryptStartTime = getDecrypt(_trialStartTime.trim());
        int decryptTrialDay = StringUtil.parseInt(getDecrypt(String.valueOf(_trialDay.trim())));

        //是否过期
        boolean isFlag = this.checkTrialDate(decryptStartTime, decryptTrialDay);

        // The tip page path is relative to the context, so the context path is prefixed: with
        // context /app and tipPage /tipPage.jsp the redirect goes to /app/tipPage.jsp.
        String page = req.getContextPath() + _tipPage; //转向提示页面

        //当前页
        String curPage = req.getServletPath();
        //过滤到提示页面
        int index = curPage.indexOf(_tipPage);
        if (isFlag && index < 0) {
            HttpServletResponse resp = (HttpServletResponse)response;
            resp.sendRedirect(page);
        } else {
            chain.doFilter(request, response);
        }
    }

    /**
     * <p>
     * 判断试用版是否过期
     * </p>
     * @param trialStartTime    试用开始时间
     * @param trialDays         试用时间（单位：天）
     * @return                  true：过期     false：未过期
     */
    private boolean checkTrialDate(String trialStartTime, long trialDays) {
        //是否超时，默认未超时
        boolean isFlag = false;

        //日期格式转换对象
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If either date fails to parse, the exception is caught and the trial counts as not
        // expired. This includes the empty string that getDecrypt returns for missing or
        // undecryptable input.
        try {
            //起始日期
            Date startTime = df.parse(trialStartTime);

            //当前日期
            Date curTime = df.parse(DateTime.getNowDateTime());

            long diff = curTime.getTime() - startTime.getTime();

            // Integer division keeps whole days only: 71 hours elapsed is 255,600,000 ms, which
            // divides to 2.
            long days = diff / (1000 * 60 * 60 * 24);

            // The comparison is strictly greater, so with 30 trial days the trial expires only
            // once 31 whole days have passed.
            if (days > trialDays) {
                isFlag = true;
            }
        } catch (Exception ex) {
            System.out.println("The trial period has expired！");
        }
        return isFlag;
    }


    /**
     * <p>
     * 判断试用版是否过期
     * </p>
     * @param request   HttpServletRequest对象
     * @param response   HttpServletResponse对象
     * @return          true：过期     false：未过期
     */
    public boolean checkTrialDate(HttpServletRequest request, HttpServletResponse response) {
        //是否超时，默认未超时
        boolean isFlag = false;
        // Without a configured start time the check is skipped and false is returned, the same
        // outcome doFilter reaches through the parse failure.
        if (StringUtils.isNotEmpty(_trialStartTime)) {
            //试用开始时间
            String decryptStartTime = getDecrypt(_trialStartTime.trim());
            //试用天数
            int decryptTrialDay = StringUtil.parseInt(getDecrypt(String.valueOf(_trialDay.trim())));
            //是否超时
            isFlag = this.checkTrialDate(decryptStartTime, decryptTrialDay);
        }
        return isFlag;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        // The static field is overwritten here, so with several filter instances the last one
        // initialised sets the tip page for all of them.
        _tipPage = filterConfig.getInitParameter("tipPage");

        //初始化试用版本配置信息
        this.setInitValue();
    }

    /**
     * <p>
     * 初始化试用版本配置信息
     * </p>
     */
    private void setInitValue () {
        //开发管理环境的工具类
        EnvironmentUtil eu = EnvironmentUtil.getInstance();

        //试用版本的配置文件路径
        String propertyFilePath = eu.getWebInfPath() + File.separator + "classes"
                                + File.separator + propepty_file_name;
        //配置文件的工具类
        PropertyBase pb = PropertyBase.getInstance(propertyFilePath);

        //获取说要信息的键值对
        String k = pb.getValue("key");

        //判断获取是否为空
        if (StringUtils.isNotEmpty(k)) {
            try {
                //分隔符
                String[] ks = k.split("-");
                // Only the first two parts are used and any further parts are ignored. With no "-"
                // in the value, both fields keep their previous values, which are initially empty
                // strings.
                if (ks != null && ks.length > 1) {
                    //试用开始时间
                    _trialStartTime = ks[0].toString();
                    //试用时间（单位：天）
                    _trialDay = ks[1].toString();
                }
            } catch (Exception ex) {
                System.out.println("The trial period has expired！");
            }
        }
    }

    public void destroy() {
    }

    /**
     * <p>
     * 试用时间解密
     * </p>
     * @param k   解密前字符串
     * @return    解密后的结果
     */
    private String getDecrypt(String k) {
        //结果
        String result = "";
        // An empty argument skips decryption, and any failure in DESEncrypt also yields an empty
        // string, so callers cannot tell bad ciphertext from missing configuration.
        if (StringUtils.isEmpty(k)) {
            return result;
        }
        try {
            //解密工具类
            DESEncrypt encrypt = new DESEncrypt();

            result = encrypt.decrypt(k);
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    /**
     * <p>
     * 试用时间加密
     * </p>
     * @param k  加密前字符串
     * @return   加密后结果
     */
    private String getEncrypt(String k) {
        //结果
        String result = "";
        // Mirrors getDecrypt: an empty argument or any encryption failure yields an empty string.
        if (StringUtils.isEmpty(k)) {
            return result;
        }
        try {
            //加密工具类
            DESEncrypt encrypt = new DESEncrypt();

            result = encrypt.encrypt(k);
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

}
