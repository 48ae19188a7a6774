/*
 * Static helpers over the thread-bound Struts2/XWork ActionContext and ServletActionContext. They
 * read and URL-decode parameters, expose the request, response and servlet context, and write
 * text, JSON or error responses. Each method reads the calling thread's context, so the helpers
 * only work while an action is being processed. getPageRoll builds on getParamMap, which reduces
 * the parameter map to single values and groups dotted names into nested maps.
 */
package com.valsatra.framework.utils;

import com.opensymphony.xwork2.ActionContext;
import com.valsatra.framework.config.ApplicationConfigure;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.json.JSONObject;

/**
 * Web 行为工具类
 *
 */
public final class ActionUtil
{
    /**
     * 获取 ActionName
     * 
     * @return
     */
    public static String getActionName()
    {
        return ActionContext.getContext().getName();
    }

    /**
     * 获取请求参数
     * 
     * @param name
     * @return
     */
    public static String getDecodedParameter(String name)
    {
        // The raw value comes back unchanged when it is null or blank, or when the configured
        // encoding (default UTF-8) is unsupported.
        String value = getParameter(name);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(value))
        {
            try
            {
                // URLDecoder turns "+" into a space and "%xx" sequences into characters, e.g.
                // "a%20b+c" becomes "a b c".
                value = URLDecoder.decode(value, ApplicationConfigure.getProperty("i18n.encoding","UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // ignored
            }
        }
        return value;
    }

    /**
     * 获取解码后的参数值
     * 
     * @param value
     * @return
     */
    public static String getDecodedParameterValue(String value)
    {
        // Decodes the same way as getDecodedParameter, but on a value the caller already holds; a
        // malformed "%" sequence makes URLDecoder throw IllegalArgumentException, which is not
        // caught here.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(value))
        {
            try
            {
                value = URLDecoder.decode(value, ApplicationConfigure.getProperty("i18n.encoding","UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // ignored
            }
        }
        return value;
    }

    /**
     * 获取 Namespace
     * @return
     */
    public static String getNamespace()
    {
        return ActionContext.getContext().getActionInvocation().getProxy().getNamespace();
    }

    /**
     * 获取请求参数
     * 
     * @param name
     * @return
     */
    public static String getParameter(String name)
    {
        return ServletActionContext.getRequest().getParameter(name);
    }

    /**
     * 获取请求参数
     * @param name
     * @return
     */
    public static String[] getParameterValues(String name)
    {
        return ServletActionContext.getRequest().getParameterValues(name);
    }

    /**
     * 获取 HttpServletRequest
     * 
     * @return
     */
    public static HttpServletRequest getRequest()
    {
        return ServletActionContext.getRequest();
    }

    /**
     * 获取请求 URI
     * 
     * @return
     */
    public static String getRequestURI()
    {
        return ServletActionContext.getRequest().getRequestURI();
    }

    /**
     * 获取请求 URL
     * 
     * @return
     */
    public static String getRequestURL()
    {
        return ServletActionContext.getRequest().getRequestURL().toString();
    }

    /**
     * 获取 HttpServletResponse
     * @return
     */
    public static HttpServletResponse getResponse()
    {
        return ServletActionContext.getResponse();
    }

    /**
     * 获取请求 ResultCode
     * 
     * @return
     */
    public static String getResultCode()
    {
        return ActionContext.getContext().getActionInvocation().getResultCode();
    }

    /**
     * 获取 ServletContext
     * 
     * @return
     */
    public static ServletContext getServletContext()
    {
        return ServletActionContext.getServletContext();
    }

    /**
     * 回应客户端文本内容
     * 
     * @param content
     */
    public static void response(String content)
    {
        // Uses the encoding property in both places, so by default the charset is UTF-8 and the
        // type is "text/plain;charset=UTF-8".
        response(content, ApplicationConfigure.getProperty("i18n.encoding","UTF-8"),String.format("text/plain;charset=%s",ApplicationConfigure.getProperty("i18n.encoding","UTF-8")));
    }

    /**
     * 回应客户端
     * 
     * @param content
     * @param charset
     * @param contentType
     */
    public static void response(String content, String charset, String contentType)
    {
        try
        {
            HttpServletResponse response = ServletActionContext.getResponse();
            // Charset and content type are set before getWriter(), because the servlet API ignores
            // setCharacterEncoding once the writer has been obtained.
            response.setCharacterEncoding(charset);
            response.setContentType(contentType);
            // An IOException from getWriter or write is swallowed, so the caller gets no sign that
            // the response failed.
            response.getWriter().write(content);
        }
        catch (IOException e)
        {
            // ignored
        }
    }

    /**
     * 发送客户端错误
     * 
     * @param sc
     */
    public static void sendError(int sc)
    {
        try
        {
            // If the response is already committed, sendError throws IllegalStateException, which
            // is not caught here.
            ServletActionContext.getResponse().sendError(sc);
        }
        catch (IOException e)
        {
            // ignored
        }
    }

    /**
     * 发送 Json 数据
     * 
     * @param jsonContent
     */
    public static void sendJson(String jsonContent)
    {
        // JSON is always sent as UTF-8, whatever i18n.encoding says for response(String).
        response(jsonContent, "UTF-8", "application/json;charset=UTF-8");
    }
    
    /**
     * 发送 Json 数据
     * 
     * @param json
     */
    public static void sendJson(JSONObject json)
    {
    	sendJson(json.toString());
    }
    
    public static Map<String, Object> getParamMap() {
        // The code expects every value to be an array: String[] for ordinary fields, or an array
        // holding a File for uploads.
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) ServletActionContext.getContext().get("com.opensymphony.xwork2.ActionContext.parameters");
        Map<String, Object> param = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            // Only the first element is kept, so a repeated parameter such as ids=1&ids=2 yields
            // just "1".
            Object values = ((Object[])entry.getValue())[0];
            if(values instanceof File){
                // An upload is reduced to its file name and skips the dotted-name grouping below.
                param.put(entry.getKey(), ((File)values).getName());
                continue;
            }
            String value = ((String[])entry.getValue())[0];
            // A dotted name becomes one nested level: "user.name=a" and "user.age=3" give
            // {user={name=a, age=3}}, and "a.b.c" keeps only a -> {b: value}. If a plain "user" is
            // also sent, the entry the iteration reaches last decides the result, because a
            // non-map value is replaced by a new map.
            String[] paramName = key.split("\\.");
            if(paramName.length>1){
                Object obj = param.get(paramName[0]);
                if(obj instanceof Map){
                    @SuppressWarnings("unchecked")
                    Map<String,Object> mapValue = (Map<String,Object>)obj;
                    mapValue.put(paramName[1], value);
                }else{
                    Map<String,Object> mapValue = new HashMap<String,Object>();
                    mapValue.put(paramName[1], value);
                    param.put(paramName[0], mapValue);
                }
            }else{
                param.put(entry.getKey(), value);
            }
        }
        return param;
    }
    
    public static PageRoll getPageRoll() {
        Map<String, Object> paramMap = ActionUtil.getParamMap();
        PageRoll pageRoll = new PageRoll();
        // Both "page" and "rows" must be present and numeric, since Integer.valueOf throws
        // NumberFormatException on null or non-digits; page=2&rows=20 gives page size 20 on page
        // 2.
        int page = Integer.valueOf((String) paramMap.get("page"));
        int rows = Integer.valueOf((String) paramMap.get("rows"));
        pageRoll.setPageSize(rows);
        pageRoll.setCurrentPage(page);
        return pageRoll;
    }
}
