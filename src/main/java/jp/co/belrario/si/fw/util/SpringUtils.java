package jp.co.belrario.si.fw.util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringUtils {
    public static Object getBean(HttpServletRequest request,String name) {
        HttpSession session = request.getSession() ;
        return getBean(session.getServletContext(),name) ;
    }

    public static Object getBean(ServletContext context,String name) {
        return WebApplicationContextUtils.getWebApplicationContext(context).getBean(name);
    }

    public static Object getBean(String name) {
        return ContextLoaderListener.getCurrentWebApplicationContext().getBean(name);
    }
}
