package com.pelnetro.ucap.pattern.bean;

import org.dom4j.Element;

/**
 * 消息报文元素的公共接口：写入XML和从XML解析
 */
public interface IBase {
	/**
	 * 在父元素下添加本对象对应的元素
	 * @param el 父元素
	 * @return 新添加的元素
	 */
	public Element setParentElement(Element el);

	/**
	 * 由XML串解析出本类型的对象
	 * @param xml XML串
	 * @return 解析出的对象，不能解析时为null
	 */
	public Object parseToObject(String xml);
}
