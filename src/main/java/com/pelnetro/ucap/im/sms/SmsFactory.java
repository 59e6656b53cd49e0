/*
 * Lazily builds one shared ISms by loading, through reflection, the class named in the
 * sms_implement_class environment parameter, and caches it in a static field. produce returns the
 * cached instance on later calls. When the parameter is missing or loading fails, it returns null,
 * and the next call tries again.
 */
package com.pelnetro.ucap.im.sms;

import com.pelnetro.ucap.platform.cache.envirparam.EnvirParam;
import com.pelnetro.ucap.platform.cache.envirparam.EnvirParamManager;
import com.pelnetro.ucap.resource.ManageException;

import org.apache.log4j.Logger;

/**
 * 
 * <ul>
 * <li>该类为短信发送对象生成的工厂方法。</li>
 * </ul>
 */
public class SmsFactory {
	/**
	 * 日志
	 */
	private static Logger log = Logger.getLogger(SmsFactory.class);
	/**
	 * 环境参数表中短信发送对象所对应的key
	 */
	public static final String SMS_IMPLEMENT_CLASS = "sms_implement_class";
	/**
	 * 短信发送对象接口
	 */
	private static ISms iSms = null;
	
	/**
	 * 根据环境参数表中短信发送的实现类型，并返回该类型的实例
	 * @return 返回一个short message sender对象
	 */
	public static ISms produce() {
		if( iSms == null ) {
			EnvirParamManager epm = new EnvirParamManager();
			try {
				EnvirParam ep = epm.getEnvirParamByIdentify( SMS_IMPLEMENT_CLASS );
				if(ep == null ) {
					log.error("请环境参数表中配置短信发送对象，其中参数标识为：" + SMS_IMPLEMENT_CLASS + "，值为具体的实现对象!");
					System.out.println("请环境参数表中配置短信发送对象，其中参数标识为：" + SMS_IMPLEMENT_CLASS + "，值为具体的实现对象!");
					return iSms;
				}
				String implementsClass = ep.getValue();
				// The named class needs a public no-argument constructor, since newInstance calls
				// it.
				iSms = (ISms) Class.forName(implementsClass).newInstance();
			} catch (ManageException e) {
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
		return iSms;
	}

	

}
