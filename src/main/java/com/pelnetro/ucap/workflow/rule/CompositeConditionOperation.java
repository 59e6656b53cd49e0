/*
 * Evaluates a boolean condition written as tokens joined by "@@@@", whose operands are item ids
 * looked up in a map of ConditionItem objects, constant text, or the "true"/"false" results of
 * earlier operators. calculate first checks that the parentheses in the raw string balance. It
 * then splits the string into tokens with getExpression, reorders them into postfix with
 * transformPostfix, and runs them on a stack in evaluatePostfix. Comparison and match operators
 * bind tighter than .AND. and .OR., which share one level and apply left to right. The single
 * instance has no fields of its own, so each call works only on its own local lists and stacks.
 */
package com.pelnetro.ucap.workflow.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

/**
 * 复合条件计算类
 */
public class CompositeConditionOperation
{
    /**
     * Private so that instances come only from getInstance.
     */
    private CompositeConditionOperation()
    {
    }

    
    //单例
    private static CompositeConditionOperation instance= null;
    public static CompositeConditionOperation getInstance()
    {
        if(instance==null)
        {
            // The null test is repeated inside the class lock so that a thread that was waiting on
            // the lock does not replace an instance another thread has just set.
            synchronized(CompositeConditionOperation.class)
            {
                if(instance==null)
                {
                    instance=new CompositeConditionOperation();
                }
            }
        }       
        return instance;
    }
    
    /**
     * Every token of an expression is separated by this string. getExpression splits on it, and
     * since it holds no regex metacharacters the split matches it literally.
     */
    public static final String SIGN_DIVISION= "@@@@";//分隔符 
    /**
     * Prefix marking a token as constant text. transformPostfix cuts it off before the value
     * reaches evaluation.
     */
    public static final String SIGN_CONSTANT= "~!$@#";//标识常量
    public static final String SIGN_LIKE_CONSTANT= "%";//模糊匹配符
    /**
     * Prefix marking a token as an item id. The id after it must be a key of the map passed to
     * calculate.
     */
    public static final String SIGN_ITEM= "$#@!~";//标识项
    public static final String SIGN_LIKE= "like";
    /**
     * .OR. and .AND. are the operators that read the results of other operators, turning them back
     * into booleans with Boolean.parseBoolean.
     */
    public static final String SIGN_OR= ".OR.";
    public static final String SIGN_AND= ".AND.";
    /**
     * isnull and isnotnull take one operand. Every other operator here takes two.
     */
    public static final String SIGN_ISEMPTY= "isnull";
    public static final String SIGN_ISNOTEMPTY= "isnotnull";
    /**
     * Operators are matched as whole tokens, so ">=" is one token and is never read as ">"
     * followed by "=".
     */
    public static final String SIGN_BIG_EQUALS= ">=";
    public static final String SIGN_LESS_EQUALS= "<=";
    public static final String SIGN_NOTEQUALS= "!=";
    public static final String SIGN_EQUALS= "=";
    public static final String SIGN_BIG= ">";
    public static final String SIGN_LESS= "<";
    public static final String SIGN_NOTLIKE= "notlike";//不包含
    public static final String SIGN_BELONGTO= "belongto";//属于
    public static final String SIGN_NOTBELONGTO= "notbelongto";//不属于
    
    
    /**
     * Returns true for a null or empty expression and false when the parentheses do not balance.
     * Otherwise it returns the value of the last operator applied. Operator tokens are matched
     * ignoring case and any whitespace inside the token.
     */
    public boolean calculate(String str_input,Map itemMap)
    {
        //若表达式为空则返回true
        if(StringUtils.isEmpty(str_input))
        {
            return true;
        }
        
        // checkExpression signals failure with the text "false" rather than a boolean, so the
        // result is compared against that string.
        str_input=CompositeConditionOperation.checkExpression(str_input);
        if(str_input.equalsIgnoreCase("false"))
        {
            System.out.println("表达式出错");
            return false;
        }
        // split drops trailing empty tokens. Empty tokens between separators match nothing in
        // transformPostfix and are discarded there.
        List list= getExpression(str_input);//分割分隔符

        //中缀转后缀

        list= transformPostfix(list);

        //模式匹配
        return evaluatePostfix(list,itemMap);
    }

    /**
     * Walks the postfix list once. Operands are pushed, and each operator pops its operands,
     * computes a boolean and pushes it back as "true" or "false" for a later .AND. or .OR. to
     * read. The returned value is the last result computed, so a list with no operator returns
     * false. An operator with too few operands on the stack makes pop throw EmptyStackException.
     */
    private boolean evaluatePostfix(List list,Map map)
    {
        String str_tmp= "";
        boolean result= false;
        Stack s_compute= new Stack();//str

        for(int i= 0;i < list.size();i++)
        {
            str_tmp= list.get(i).toString();
            if(!checkSign(str_tmp))
            {
                s_compute.push(str_tmp);

            } else
            {
                //先弹出来的在运算式的位置要后        
                String num1= "";
                String num2= "";
                // Type "1" selects numeric comparison and "0" selects string comparison. It stays
                // "0" unless the left operand is an item, in which case the item's ConditionItem
                // type decides.
                String type= "0";//数据类型,待取值
                // The right operand is on top of the stack, so it is popped first. One-operand
                // operators leave num2 empty.
                if(checkTwoSign(str_tmp))
                {
                    num2= (String) s_compute.pop();
                    if(num2.startsWith(SIGN_CONSTANT))//是常量
                    {
                        num2=StringUtils.substringAfter(num2, SIGN_CONSTANT);                       
                    }
                }
                // Only the left operand is resolved through the map. The right operand is used as
                // literal text or as an earlier result.
                num1= (String) s_compute.pop();
                
                if(num1.startsWith(SIGN_ITEM))//是项
                {                      
                    num1=StringUtils.substringAfter(num1, SIGN_ITEM);
                    type=getTypeFromMap(num1,map);
                    num1=getValueFromMap(num1, map);
                }
                // The operator tests below are separate ifs, but at most one matches, because each
                // compares against a different constant.
                if(str_tmp.equalsIgnoreCase(SIGN_OR))
                {
                    // Boolean.parseBoolean yields true only for "true" in any case, so an item
                    // value other than that counts as false.
                    result= Boolean.parseBoolean(num1)||Boolean.parseBoolean(num2);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_AND))
                {
                    result= Boolean.parseBoolean(num1)&&Boolean.parseBoolean(num2);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_ISEMPTY))
                {
                    result= StringUtils.isEmpty(num1);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_BIG_EQUALS))
                {
                    // Both sides are parsed as doubles, and if either is not a number the whole
                    // evaluation returns false, not just this comparison. For example, "10" >= "9"
                    // is true here, while the string branch below gives false because '1' sorts
                    // before '9'.
                    if(type.equals("1"))// 数字
                    {
                        try
                        {
                            result= Double.valueOf(num1)>=Double.valueOf(num2);
                        } catch(Exception e)
                        {
                            System.out.println("类型必须为数字型");
                            return false;
                        }
                    }
                    if(type.equals("0"))//非数字
                    {
                        // Lexicographic comparison by char value, with no numeric reading of the
                        // text.
                        if(num1.compareTo(num2) >= 0)
                        {
                            result= true;
                        } else
                        {
                            result= false;
                        }
                    }
                }
                if(str_tmp.equalsIgnoreCase(SIGN_LESS_EQUALS))
                {
                    // Same numeric and string branches as >=, with the comparison reversed.
                    if(type.equals("1"))// 数字
                    {
                        try
                        {
                            result= Double.valueOf(num1)<=Double.valueOf(num2);
                        } catch(Exception e)
                        {
                            System.out.println("类型必须为数字型");
                            return false;
                        }
                    }
                    if(type.equals("0"))// 非数字
                    {
                        if(num1.compareTo(num2) <= 0)
                        {
                            result= true;
                        } else
                        {
                            result= false;
                        }
                    }
                }
                if(str_tmp.equalsIgnoreCase(SIGN_NOTEQUALS))
                {
                    // Equality is exact and case-sensitive for both types, so "1.0" and "1" differ
                    // even when the item is numeric.
                    result= !num1.equals(num2);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_EQUALS))
                {
                    result= num1.equals(num2);
                }
                // The numeric branch stops the whole evaluation on unparsable text, just as it
                // does for >= and <=.
                if(str_tmp.equalsIgnoreCase(SIGN_BIG))
                {
                    if(type.equals("1"))// 数字
                    {
                        try
                        {
                            result= Double.valueOf(num1)>Double.valueOf(num2);
                        } catch(Exception e)
                        {
                            System.out.println("类型必须为数字型");
                            return false;
                        }
                    }
                    if(type.equals("0"))// 非数字
                    {
                        if(num1.compareTo(num2) > 0)
                        {
                            result= true;
                        } else
                        {
                            result= false;
                        }
                    }
                }
                if(str_tmp.equalsIgnoreCase(SIGN_LESS))
                {
                    if(type.equals("1"))// 数字
                    {
                        try
                        {
                            result= Double.valueOf(num1)<Double.valueOf(num2);
                        } catch(Exception e)
                        {
                            System.out.println("类型必须为数字型");
                            return false;
                        }
                    }
                    if(type.equals("0"))// 非数字
                    {
                        if(num1.compareTo(num2) < 0)
                        {
                            result= true;
                        } else
                        {
                            result= false;
                        }
                    }
                }
                if(str_tmp.equalsIgnoreCase(SIGN_BELONGTO))
                {
                    // belongto is a substring test: the left value belongs when it occurs anywhere
                    // inside the right text, so "ab" belongs to "x,ab,y".
                    result= StringUtils.contains(num2, num1);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_NOTBELONGTO))
                {
                    result= !StringUtils.contains(num2,num1);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_NOTLIKE))
                {
                    // Keeps only the text between the first and second % of the pattern, so "%ab%"
                    // becomes "ab". The result is true when the left value does not contain that
                    // text.
                    num2=StringUtils.substringAfter(num2, SIGN_LIKE_CONSTANT);
                    num2=StringUtils.substringBefore(num2,SIGN_LIKE_CONSTANT);
                    result= !StringUtils.contains(num1,num2);
                }
                if(str_tmp.equalsIgnoreCase(SIGN_LIKE))
                {
                    // Where the % signs sit chooses the test: "%ab%" means contains "ab", "%ab"
                    // means ends with "ab", "ab%" means starts with "ab", and no % means exact
                    // equality. A lone "%" reduces to empty text, which every value contains.
                    if(num2.startsWith(SIGN_LIKE_CONSTANT)&&num2.endsWith(SIGN_LIKE_CONSTANT))//两端都有%                
                    {
                        num2=StringUtils.substringAfter(num2, SIGN_LIKE_CONSTANT);
                        num2=StringUtils.substringBefore(num2,SIGN_LIKE_CONSTANT);
                        result=StringUtils.contains(num1,num2);                   
                    }
                    else
                        if(num2.startsWith(SIGN_LIKE_CONSTANT))//前端有%
                        {
                            num2=StringUtils.substringAfter(num2, SIGN_LIKE_CONSTANT);
                            result=num1.endsWith(num2);               
                        }
                        else
                            if(num2.endsWith(SIGN_LIKE_CONSTANT))//后端有%
                            {
                                num2=StringUtils.substringBefore(num2,SIGN_LIKE_CONSTANT);
                                result=num1.startsWith(num2);
                            }
                            else
                            {
                                result=num1.equals(num2);
                            }
                }
                if(str_tmp.equalsIgnoreCase(SIGN_ISNOTEMPTY))
                {
                    result= StringUtils.isNotEmpty(num1);
                }
                // Storing the result as text lets it be popped as an operand by a later .AND. or
                // .OR.
                s_compute.push(Boolean.toString(result));
            }
        }
        return result;
    }

    /**
     * 中缀转后缀
     */
    private List transformPostfix(List list)
    {
        // Converts infix tokens to postfix using one operator stack. Item tokens are kept with
        // whitespace removed, and constant tokens lose their prefix. Any other unrecognized token,
        // such as an empty one, is dropped. Example: item A, "=", constant 1, ".AND.", item B,
        // "isnotnull" yields A 1 = B isnotnull .AND..
        List v_postfix= new ArrayList();// 后缀表达式列表
        Stack<String> s_tmp= new Stack<String>();// 用于操作sign的临时栈
        String str_elem= "";
        String str_elemDeleteWhitespace= "";
        for(int i= 0;i < list.size();i++)
        {
            str_elem= list.get(i).toString();
            str_elemDeleteWhitespace= StringUtils.deleteWhitespace(str_elem);
            if(str_elemDeleteWhitespace.startsWith(SIGN_ITEM))//是项
            {
                v_postfix.add(str_elemDeleteWhitespace);
            }
            if(str_elemDeleteWhitespace.startsWith(SIGN_CONSTANT))//是常量
            {
                // The prefix is cut from the untrimmed token, so spaces after it stay part of the
                // constant and take part in comparisons.
                v_postfix.add(StringUtils.substringAfter(str_elem, SIGN_CONSTANT));
            }
            if(str_elemDeleteWhitespace.equalsIgnoreCase("("))//左括号
            {
                s_tmp.push(str_elemDeleteWhitespace);
            }
            // A comparison pops earlier comparisons, which makes them left-associative. It stops
            // at "(" or at .AND./.OR., so comparisons bind tighter than those.
            if(checkFirstSign(str_elemDeleteWhitespace))//优先符
            {
                if(!s_tmp.isEmpty())//栈非空
                {
                    while(!s_tmp.isEmpty())
                    {
                        String str_tmp= s_tmp.peek();
                        if(str_tmp.equals("(")||checkSecondSign(str_tmp))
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
            // .AND. and .OR. pop everything down to the nearest "(", so they share one level and
            // group left to right: "a .OR. b .AND. c" is read as "(a .OR. b) .AND. c".
            if(checkSecondSign(str_elemDeleteWhitespace))//OR,AND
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
            // The matching "(" is removed from the stack and never copied to the output.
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
        // Operators still on the stack after the last token are appended from the top down.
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
        // Tokens keep their whitespace here; transformPostfix removes it token by token.
        String[] sArray= str.split(SIGN_DIVISION);//分隔符
        List list= new ArrayList();
        for(int i= 0;i < sArray.length;i++)
        {
            list.add(sArray[i]);
        }
        return list;
    }

    /**
     * 检查表达式的括号是否匹配
     */
    private static boolean checkBracket(String str)
    {

        // Every '(' and ')' in the raw string is counted, including any inside constant text. The
        // check fails on a ')' with nothing open, or on a '(' still open at the end.
        Stack s_check= new Stack();
        char ch;
        boolean b_flag= true;

        for(int i= 0;i < str.length();i++)
        {
            ch= str.charAt(i);
            switch(ch)
            {
                case '(':
                {
                    s_check.push(ch);
                    break;
                }
                case ')':
                {
                    if(!s_check.isEmpty())
                    {
                        char chx= (Character) s_check.pop();
                        if(ch == ')' && chx != '(')
                        {
                            b_flag= false;
                        }
                    } else
                    {
                        b_flag= false;
                    }
                    break;
                }
            }
        }//for
        if(!s_check.isEmpty())
        {
            b_flag= false;
        }
        return b_flag;
    }

    /**
     * 检查表达式是否合法
     */
    public static String checkExpression(String str_input)
    {
        // Returns the input unchanged when it is valid, otherwise the literal text "false" for
        // callers to test.
        if(!checkBracket(str_input))
        {
            return "false";
        }
        return str_input;
    }

    /**
     * 判断是否为运算符
     */
    private boolean checkSign(String str)
    {
        boolean b= false;
        // A whole-token, case-insensitive match against the fourteen operator constants; anything
        // else is treated as an operand.
        if(str.equalsIgnoreCase(SIGN_OR)||str.equalsIgnoreCase(SIGN_AND)
                || str.equalsIgnoreCase(SIGN_ISEMPTY) || str.equalsIgnoreCase(SIGN_BIG_EQUALS)
                || str.equalsIgnoreCase(SIGN_LESS_EQUALS) || str.equalsIgnoreCase(SIGN_NOTEQUALS)
                || str.equalsIgnoreCase(SIGN_EQUALS) || str.equalsIgnoreCase(SIGN_BIG)
                || str.equalsIgnoreCase(SIGN_LESS) || str.equalsIgnoreCase(SIGN_NOTLIKE)
                || str.equalsIgnoreCase(SIGN_LIKE) || str.equalsIgnoreCase(SIGN_BELONGTO)
                ||str.equalsIgnoreCase(SIGN_NOTBELONGTO) || str.equalsIgnoreCase(SIGN_ISNOTEMPTY))
        {
            b= true;
        }
        return b;
    }

    /**
     * 判断是否为一个参数的运算符
     */
    private boolean checkOneSign(String str)
    {
        boolean b= false;

        if(str.equalsIgnoreCase(SIGN_ISEMPTY) || str.equalsIgnoreCase(SIGN_ISNOTEMPTY))
        {
            b= true;
        }
        return b;
    }

    /**
     * 判断运算符优先级
     */
    private boolean checkFirstSign(String str)
    {
        boolean b= false;
        // Every operator except .AND. and .OR. belongs to this higher precedence level.
        if(str.equalsIgnoreCase(SIGN_BIG_EQUALS) || str.equalsIgnoreCase(SIGN_LESS_EQUALS)
                || str.equalsIgnoreCase(SIGN_NOTEQUALS) || str.equalsIgnoreCase(SIGN_EQUALS)
                || str.equalsIgnoreCase(SIGN_BIG) || str.equalsIgnoreCase(SIGN_LESS)
                ||str.equalsIgnoreCase(SIGN_NOTLIKE) || str.equalsIgnoreCase(SIGN_LIKE)
                || str.equalsIgnoreCase(SIGN_ISEMPTY) ||str.equalsIgnoreCase(SIGN_BELONGTO)
                || str.equalsIgnoreCase(SIGN_NOTBELONGTO)|| str.equalsIgnoreCase(SIGN_ISNOTEMPTY))
        {
            b= true;
        }
        return b;
    }
    
    /**
     * 判断运算符优先级
     */
    private boolean checkSecondSign(String str)
    {
        boolean b= false;
        if(str.equalsIgnoreCase(SIGN_OR) || str.equalsIgnoreCase(SIGN_AND))
        {
            b= true;
        }
        return b;
    }
    
    /**
     * 判断两个参数的运算符
     */
    private boolean checkTwoSign(String str)
    {
        boolean b= false;
        // Every operator except isnull and isnotnull pops a right operand.
        if(str.equalsIgnoreCase(SIGN_OR) || str.equalsIgnoreCase(SIGN_AND)
                || str.equalsIgnoreCase(SIGN_BIG_EQUALS) || str.equalsIgnoreCase(SIGN_LESS_EQUALS)
                || str.equalsIgnoreCase(SIGN_NOTEQUALS) || str.equalsIgnoreCase(SIGN_EQUALS)
                ||str.equalsIgnoreCase(SIGN_BIG) || str.equalsIgnoreCase(SIGN_LESS)
                || str.equalsIgnoreCase(SIGN_NOTLIKE) || str.equalsIgnoreCase(SIGN_BELONGTO)
                ||str.equalsIgnoreCase(SIGN_NOTBELONGTO) || str.equalsIgnoreCase(SIGN_LIKE))
        {
            b= true;
        }
        return b;
    }

    /*
     *根据ID取值
     */
    private String getValueFromMap(String id,Map map)
    {
       // Every item id in the expression must be a key of the map holding a ConditionItem. A
       // missing key leaves conditionItem null, and getValue then throws NullPointerException.
       ConditionItem conditionItem=(ConditionItem)map.get(id);
      return conditionItem.getValue();
        
    }
    
    /*
     *根据ID取类型
     */
    private String getTypeFromMap(String id,Map map)
    {
       // Called before getValueFromMap, because num1 is replaced by the item value right
       // afterwards.
       ConditionItem conditionItem=(ConditionItem)map.get(id);
      return conditionItem.getType();
        
    }

    /**
     * 测试
     */
    public static void main(String[] args)
    {
        getInstance();
        System.out.println("1".endsWith("1"));
    }

}
