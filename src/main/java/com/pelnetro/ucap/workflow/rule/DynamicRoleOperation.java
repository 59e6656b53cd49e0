/*
 * Computes a comma-separated list of user ids from an expression whose items name departments,
 * role posts, posts or flow roles, and whose operators take the union, intersection or difference
 * of the resolved lists. calculate handles a lone item directly, checks the parentheses and cuts
 * one trailing operator. It then passes the tokens through getExpression, transformPostfix and
 * evaluatePostfix, reusing the separator and item prefix of CompositeConditionOperation. getUser
 * turns each item into user ids through the UcapWorkFlow passed in, and the operators combine
 * those lists on a stack. The single instance has no fields of its own.
 */
package com.pelnetro.ucap.workflow.rule;

import com.pelnetro.ucap.workflow.UcapWorkFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class DynamicRoleOperation
{
    private DynamicRoleOperation()
    {
    }

    
    //单例
    private static DynamicRoleOperation instance= null;
    
    //单例
    public static DynamicRoleOperation getInstance()
    {
        if(instance==null)
        {
            // The null test is repeated inside the class lock so that a thread that was waiting on
            // the lock does not replace an instance another thread has just set.
            synchronized(DynamicRoleOperation.class)
            {
                if(instance==null)
                {
                    instance=new DynamicRoleOperation();                  
                }
            }
        }        
        return instance;
    }
    
    /**
     * Members of every list are joined with this comma, and StringUtils.split on it drops empty
     * members.
     */
    public static final String SIGN_COMMA= ",";//普通连接符
    public static final String SIGN_U= ".U.";//并集
    public static final String SIGN_N= ".N.";//交集
    public static final String SIGN_C= ".-.";//差集
    /**
     * The suffix at the end of an item chooses how getUser resolves it.
     */
    public static final String DEPT_POSTFIX= "(1)";//部门
    public static final String ROLE_POSTFIX= "(2)";//角色岗位
    public static final String POST_POSTFIX= "(3)";//岗位
    public static final String FLOWROLE_POSTFIX= "(4)";//流程角色

    /**
     * Returns an empty string for empty input or unbalanced parentheses. Otherwise it returns the
     * user ids the expression yields.
     */
    public String calculate(String str_input,UcapWorkFlow flow)
    {
        //若表达式为空则返回空串
        if(StringUtils.isEmpty(str_input))
        {
            return "";
        }
        //若表达式中包含$#@!~以后则为一项返回
        String[] temp=StringUtils.deleteWhitespace(str_input).split(CompositeConditionOperation.SIGN_DIVISION);
        // With at most two tokens after whitespace removal, the first item token found is resolved
        // at once and returned, so a single item skips parsing. If neither token is an item, the
        // full path below runs.
        if(temp.length<=2)//用户节点 !表达式
        {
            for(int i=0;i<temp.length;i++)
            {
                if(temp[i].startsWith(CompositeConditionOperation.SIGN_ITEM))
                {
                    temp[i]=StringUtils.substringAfter(temp[i], CompositeConditionOperation.SIGN_ITEM);
                    return getUser(temp[i],flow);
                }
            }
        }
        
        str_input=CompositeConditionOperation.checkExpression(str_input);
        if(str_input.equalsIgnoreCase("false"))
        {
            System.out.println("表达式出错");
            return "";
        }
        else
        {
            //假如条件以.U.、.N.或者.-.结尾，则取掉
            if(StringUtils.deleteWhitespace(str_input).endsWith(SIGN_U+CompositeConditionOperation.SIGN_DIVISION))
            {                    
                str_input=StringUtils.substringBeforeLast(str_input,SIGN_U);
            }
            else
                if(StringUtils.deleteWhitespace(str_input).endsWith(SIGN_N+CompositeConditionOperation.SIGN_DIVISION))
                {                    
                    str_input=StringUtils.substringBeforeLast(str_input,SIGN_N);
                }
                else
                    if(StringUtils.deleteWhitespace(str_input).endsWith(SIGN_C+CompositeConditionOperation.SIGN_DIVISION))
                    {                    
                        str_input=StringUtils.substringBeforeLast(str_input,SIGN_C);
                    }             
        }
        List list= getExpression(str_input);//分割分隔符
        //中缀转后缀
        list= transformPostfix(list);
        //模式匹配
        return evaluatePostfix(list,flow);
    }
    
    
    /**
     * Operands are pushed as they come, and result also takes each pushed token, so a one-item
     * list ends with that item token and is resolved at the end. Each operator pops the right
     * operand and then the left, resolves any item through getUser, and pushes the combined list
     * back as plain text. An operator lacking two operands makes pop throw EmptyStackException.
     */
    private String evaluatePostfix(List list,UcapWorkFlow flow)
    {
        String str_tmp= "";
        String result= "";
        Stack s_compute= new Stack();

        for(int i= 0;i < list.size();i++)
        {
            str_tmp= list.get(i).toString();
            if(!checkSign(str_tmp))
            {
                result=(String) s_compute.push(str_tmp);
            } else
            {
                String num1="";
                String num2= (String) s_compute.pop();
                 num1= (String) s_compute.pop();
                if(num2.startsWith(CompositeConditionOperation.SIGN_ITEM))//是项
                {                      
                    num2=StringUtils.substringAfter(num2, CompositeConditionOperation.SIGN_ITEM);                
                    num2=getUser(num2, flow);        
                }
                if(num1.startsWith(CompositeConditionOperation.SIGN_ITEM))//是项
                {                      
                    num1=StringUtils.substringAfter(num1, CompositeConditionOperation.SIGN_ITEM);
                    num1=getUser(num1, flow);
                }
                StringBuffer sb =new StringBuffer();//结果拼接
                
                // An empty resolved list becomes an empty array, since split drops empty members.
                String[] num2Array=StringUtils.split(num2, SIGN_COMMA);
                String[] num1Array=StringUtils.split(num1, SIGN_COMMA);
                
                
                // Union starts from the left list unchanged and appends each right member it
                // lacks, adding a comma only when text precedes it, so "a,b" .U. "b,c" gives
                // "a,b,c". Repeats within the right list are not checked against each other.
                if(str_tmp.equalsIgnoreCase(SIGN_U))
                {
                    sb.append(num1);
                    for(int j=0;j<num2Array.length;j++)
                    {
                        if(!ArrayUtils.contains(num1Array, num2Array[j]))
                        {
                            sb.append(sb.length()>0?SIGN_COMMA:"").append(num2Array[j]);
                        }
                    }
                    result= sb.toString();
                }
                // Intersection keeps the right members found in the left list, in right-list
                // order: "a,b" .N. "c,b" gives "b,", which the trim below turns into "b".
                if(str_tmp.equalsIgnoreCase(SIGN_N))
                {
                    for(int j=0;j<num2Array.length;j++)
                    {
                        if(ArrayUtils.contains(num1Array, num2Array[j]))
                        {
                            sb.append(num2Array[j]).append(SIGN_COMMA);
                        }
                    }
                    result= sb.toString();
                }
                if(str_tmp.equalsIgnoreCase(SIGN_C))//左减右边的特殊处理
                {
                    // Difference keeps the members of num1 not found in num2. For "a,b,c" .-. "b"
                    // this gives "a,c," which trims to "a,c".
                    for(int j=0;j<num1Array.length;j++)
                    {
                        if(!ArrayUtils.contains(num2Array, num1Array[j]))
                        {
                            sb.append(num1Array[j]).append(SIGN_COMMA);
                        }
                    }
                    result= sb.toString();
                }
                //最后的逗号删掉
                if(result.endsWith(SIGN_COMMA))
                {
                    result=result.substring(0, result.length()-1);
                    
                }
                s_compute.push(result);
            }
        }
        // A one-item expression reaches this point still carrying the item prefix, while operator
        // results hold ids already resolved.
        if(result.startsWith(CompositeConditionOperation.SIGN_ITEM))//是项
        {
            result=getUser(StringUtils.substringAfter(result, CompositeConditionOperation.SIGN_ITEM), flow);
        }
        return result;
    }
    
    
    private List transformPostfix(List list)
    {
        // All three set operators share one level and group left to right, because each pops
        // everything down to the nearest "(": "A .U. B .-. C" becomes A B .U. C .-. Only item
        // tokens, parentheses and operators are kept; any other token is dropped.
        List v_postfix= new ArrayList();// 后缀表达式列表
        Stack<String> s_tmp= new Stack<String>();// 用于操作sign的临时栈
        String str_elem= "";
        String str_elemDeleteWhitespace= "";
        for(int i= 0;i < list.size();i++)
        {
            str_elem= list.get(i).toString();
            str_elemDeleteWhitespace= StringUtils.deleteWhitespace(str_elem);
            if(str_elemDeleteWhitespace.startsWith(CompositeConditionOperation.SIGN_ITEM))//是项
            {
                v_postfix.add(str_elemDeleteWhitespace);
            }
            if(str_elemDeleteWhitespace.equalsIgnoreCase("("))//左括号
            {
                s_tmp.push(str_elemDeleteWhitespace);
            }
            if(checkSign(str_elemDeleteWhitespace))//运算符
            {
                if(!s_tmp.isEmpty())//栈非空
                {
                    while(!s_tmp.isEmpty())
                    {
                        String str_tmp= s_tmp.peek();
                        if(str_tmp.equals("("))
                        {
                            break;
                        }
                        v_postfix.add(s_tmp.pop());
                    }
                    s_tmp.push(str_elemDeleteWhitespace);
                } else
                {
                    s_tmp.push(str_elemDeleteWhitespace);
                }
            }
            if(str_elemDeleteWhitespace.equals(")"))//右括号
            {
                while(!s_tmp.isEmpty())
                {
                    String str_tmp= s_tmp.peek();
                    if(str_tmp.equals("("))
                    {
                        s_tmp.pop();
                        break;
                    }
                    v_postfix.add(s_tmp.pop());
                }             
            }
        }
        while(!s_tmp.isEmpty())
        {
            v_postfix.add(s_tmp.pop());
        }
        return v_postfix;
    }
    

    /**
     * 将str_evaluate转为list
     */
    private List getExpression(String str)
    {        
        String[] sArray= str.split(CompositeConditionOperation.SIGN_DIVISION);//分隔符
        List list= new ArrayList();
        for(int i= 0;i < sArray.length;i++)
        {
            list.add(sArray[i]);
        }
        return list;
    }
    

    /**
     * 判断是否为运算符
     */
    private boolean checkSign(String str)
    {
        boolean b= false;
        // Matches the three set operators ignoring case. Every other token is treated as an
        // operand.
        if(str.equalsIgnoreCase(SIGN_C)||str.equalsIgnoreCase(SIGN_N)
                ||str.equalsIgnoreCase(SIGN_U)
        )
        {
            b= true;
        }
        return b;
    }
    

    /*
     * 取可能是逗号拼接的多个岗位、部门、角色的成员
     */
    public String getUser(String id,UcapWorkFlow flow)
    {
        // The id may list several ids joined by commas. The suffix at the end of the whole string
        // picks one branch for all of them, and parts that lack that suffix are passed on
        // unchanged. Example: "d1(1),d2(1)" becomes ids d1 and d2 with kind code "2".
        String result="";
        if(id.endsWith(ROLE_POSTFIX))//是角色岗位
        {
            String[] unids=id.split(",");
            for(int i=0;i<unids.length;i++)
            {
                unids[i]=StringUtils.substringBefore(unids[i],ROLE_POSTFIX);
                
            }
            // Role posts use code "0", departments "2" and posts "1". The returned array is joined
            // with commas.
            String[] resultArray= flow.getInterfaceWF().getPostRoleDeptUser(unids, "0",flow.getInterfaceArgs());
            result=StringUtils.join(resultArray, ",");
            return result;          
        }
        else
            if(id.endsWith(DEPT_POSTFIX)) //是部门
            {
                String[] unids=id.split(",");
            for(int i=0;i<unids.length;i++)
            {
                unids[i]=StringUtils.substringBefore(unids[i],DEPT_POSTFIX);
                
            }
            String[] resultArray= flow.getInterfaceWF().getPostRoleDeptUser(unids, "2",flow.getInterfaceArgs());
            result=StringUtils.join(resultArray, ",");
            return result;     
                
            }
            else
                if(id.endsWith(POST_POSTFIX))//是岗位
                {
                    String[] unids=id.split(",");
                    for(int i=0;i<unids.length;i++)
                    {
                        unids[i]=StringUtils.substringBefore(unids[i],POST_POSTFIX);
                        
                    }
                    String[] resultArray= flow.getInterfaceWF().getPostRoleDeptUser(unids, "1",flow.getInterfaceArgs());
                    result=StringUtils.join(resultArray, ",");
                    return result;     
                    
                }
                else //是流程角色
                {              
                    // Any id without a (1), (2) or (3) ending lands here. "(4)" is cut from each
                    // part, and the rejoined list goes to getUserIdByFlowRoleId as one string.
                    String[] unids=id.split(",");
                    for(int i=0;i<unids.length;i++)
                    {
                        unids[i]=StringUtils.substringBefore(unids[i],FLOWROLE_POSTFIX);
                        
                    }
                    id=StringUtils.join(unids, ",");
                    result=flow.getUserIdByFlowRoleId(id);    
                    return result;     
                    
                    
                } 
    }
    
    /**
     * 测试
     */
    public static void main(String[] args)
    {
    }

}
