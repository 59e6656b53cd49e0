package com.pelnetro.ucap.workflow.bean.paraInterface;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * 外部参数服务接口配置：doc/interface 元素，id 为属性，元素内容为目录或实现类名
 */
public class ParaInterfaceConfigure implements BeanResource {
	private static final long serialVersionUID = 1L;
	private String id; // 配置ID
	private String content; // 配置内容

	public ParaInterfaceConfigure() {
	}

	/**
	 * @return 返回 id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id 要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return 返回 content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 元素内容
	 * @param content 要设置的 content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String toString() {
		return "id=" + getId() + ";" + "content=" + getContent() + ";";
	}
}
