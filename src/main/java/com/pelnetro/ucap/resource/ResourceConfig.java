/*
 * Collects resource entries in the order addResourceBean receives them.
 */
package com.pelnetro.ucap.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 资源配置文件（resources.xml）的根对象，由Digester填充，
 * 每个resource元素通过addResourceBean加入
 */
public class ResourceConfig {
	
	private List<ResourceBean> resourceBeans;

	/**
	 * Returns null, not an empty list, until the first bean has been added; after that it returns
	 * the live list.
	 */
	public List<ResourceBean> getResourceBeans() {
		return resourceBeans;
	}

	/**
	 * 添加一个资源配置
	 * @param resourceBean
	 */
	public void addResourceBean(ResourceBean resourceBean) {
		// The list is created on the first add, so a configuration with no resource elements keeps
		// a null list.
		if (this.resourceBeans == null) {
			this.resourceBeans = new ArrayList<ResourceBean>();
		}
		this.resourceBeans.add(resourceBean);
	}
}
