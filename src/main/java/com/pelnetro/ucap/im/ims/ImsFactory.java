/*
 * Lazily creates and caches one IIms whose class name comes from the ims_implement_class
 * environment parameter, falling back to ImMessage when that parameter is absent; later calls
 * reuse the cached object.
 */
package com.pelnetro.ucap.im.ims;

import com.pelnetro.ucap.platform.cache.envirparam.EnvirParam;
import com.pelnetro.ucap.platform.cache.envirparam.EnvirParamManager;
import com.pelnetro.ucap.resource.ManageException;

import org.apache.log4j.Logger;

/**
 * 是获取消息实例的工厂类；</br>
 * 该类通过获取环境参数中的ims参数，来决定具体的接口实现。（键为：ims_implement_class） </br>
 *
 */
public class ImsFactory {
	/** {@link Logger} */
	private static Logger log = org.apache.log4j.Logger
			.getLogger(ImsFactory.class);

	/** 配置表中对应的实现类标识 */
	public static final String IMS_IMPLEMENT_CLASS = "ims_implement_class";

	/** 消息对象 */
	private static IIms ims = null;

	/**
	 * 生产消息对象。
	 * @return 消息对象
	 */
	public static IIms produce() {
		if (ims == null) {
			EnvirParamManager epm = new EnvirParamManager();
			try {
				EnvirParam ep = epm
						.getEnvirParamByIdentify(IMS_IMPLEMENT_CLASS);
				String implementsClass = "";
				if (ep == null) {
					implementsClass = "com.pelnetro.ucap.im.ims.ImMessage";
					ims = (IIms) Class.forName(implementsClass).newInstance();
					return ims;
				}
				implementsClass = ep.getValue();
				// The named class must implement IIms and have an accessible no-arg constructor; a
				// class that is not an IIms raises ClassCastException, which is not caught here.
				ims = (IIms) Class.forName(implementsClass).newInstance();
			} catch (ManageException e) {
				// On any caught failure ims stays null, so null is returned and the next call
				// tries again.
				log.error(e);
				e.printStackTrace();
			} catch (InstantiationException e) {
				log.error(e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				log.error(e);
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				log.error(e);
				e.printStackTrace();
			}
		}
		return ims;
	}
}
