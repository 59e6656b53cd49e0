/*
 * Checks whether code generation may run for a module or a set of forms, and returns a message
 * text when it may not. execute wraps doExecute and turns an IllegalStateException into an
 * ActionException carrying its message. Only act validate does any work. The first check is that
 * the system is in a mode that allows generation, and then operateType chooses between the module
 * check and the form check.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucapx.redevelop.RedevelopException;
import com.pelnetro.ucapx.redevelop.codetool.util.GeneratorUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 代码生成Action
 */
public class GenerateAction implements IUcapAction
{

    public Object execute(UcapRequest request) throws ActionException
    {
        try
        {
            return doExecute(request);
        }
        catch (IllegalStateException e)
        {
            throw new ActionException(e.getMessage());
        }
    }

    private Object doExecute(UcapRequest request)
    {
        String action = request.getParameter("act");
        String type = request.getParameter("operateType");
        String json = null;
        boolean result = false;
        // 验证动作
        if (StringUtils.isNotEmpty(action) && action.equalsIgnoreCase("validate"))
        {
            // 运行模式下无法对模块进行代码生成
            try
            {
                // A false result and a RedevelopException both give the message that code cannot
                // be generated in the current mode.
                result = GeneratorUtil.operateValidate();
                if (!result)
                {
                    json = "系统不是为运行模块，无法进行代码生成！";
                    return json;
                }
            }
            catch (RedevelopException e)
            {
                e.printStackTrace();
                json = "系统不是为运行模块，无法进行代码生成！";
                return json;
            }
            
            // 模块生成代码验证
            if (type.equalsIgnoreCase("module"))
            {
                String moduleUnid = request.getParameter("moduleUnid");
                // true means this module's code was already generated, so the message steers the
                // user to generating single forms instead.
                result = GeneratorUtil.generatorValidate(moduleUnid);
                if (result)
                {
                    json = "该模块代码已经生成过了，无法整个模块生成，请选择该模块下要未生成的单独表进行生成！";
                    return json;
                }
            }
            // 表单代码生成验证
            else if (type.equalsIgnoreCase("form"))
            {
                String moduleUnid = request.getParameter("moduleUnid");
                String unids = request.getParameter("unids");
                // The form check's result string is returned as it is.
                json = GeneratorUtil.generatorFormValidate(moduleUnid, unids);
                return json;
            }
        }
        
        // null means validation passed or act was not validate.
        return json;
    }

}
