/*
 * Holds the values given to init and returns them as stored, and finds configured arguments by
 * name in the Interaction's argument list.
 */
package com.pelnetro.ucap.interactionimpl;

import com.pelnetro.ucap.platform.cache.interaction.Args;
import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

/**
 * 调用方传递的参数集合的实现类
 */
public class InteractionParamImpl implements
		IInteractionParam {
	//扩展功能配置对象
	private Interaction interaction;
	//当前操作者对应的session对象
	private Session session;
	//除以上其他参数之外的一些参数
	private Object otherParam;
	//客户端请求的一些参数
	private UcapRequest request;
	
	@Override
	public void init(Interaction inter, Session s, UcapRequest rq, Object obj) {
		this.interaction=inter;
		this.session=s;
		this.otherParam=obj;
		this.request=rq;	
	}

	@Override
	public Interaction getInteraction() {
		return this.interaction;
	}

	@Override
	public Object getOtherParam() {
		return this.otherParam;
	}

	@Override
	public Session getSession() {
		return this.session;
	}

	@Override
	public Args getInteractionArgs(String key) {
		Args args=null;
		if(interaction.getArgsList()!=null){
			Args tempArgs;
			for(int i=0;i<interaction.getArgsList().size();i++){
				tempArgs=interaction.getArgsList().get(i);
				// Matching ignores case and trims the stored name but not the key. So a stored '
				// Title ' matches key 'title', but a stored 'title' does not match key ' title'.
				// Null entries and null names are skipped, and the first match wins.
				if(tempArgs!=null && tempArgs.getName()!=null && tempArgs.getName().trim().equalsIgnoreCase(key)){
					args=tempArgs;
					break;
				}
			}
		}
		return args;
	}
	
	/**
	 * 方便获取扩展功能配置中的参数
	 * @param key
	 * @return
	 */
	public String getInteractionArgsValueByName(String key){
		// Null when no argument matches the name; otherwise whatever the matching Args holds as
		// its value.
		String val=null;
		Args args=getInteractionArgs(key);
		if(args!=null)
			val=args.getValue();
		return val;
	}

	@Override
	public List<Args> getInteractionArgsList() {
		// Before init, interaction is null and this throws NullPointerException.
		return this.interaction.getArgsList();
	}

	@Override
	public UcapRequest getRequest() {
		return request;
	}

}
