package com.pelnetro.ucap.platform.cache.user;

import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.resource.IResource;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 用户资源
 * 
 */
public class User implements IResource {

	/**
	 * Changing this value stops User instances serialized earlier from deserializing.
	 */
	private static final long serialVersionUID = -8620720796842120855L;
	
	
	/**
	 * These constants are public and not final. PK_NAME is computed once when the class loads
	 * ("user_" + "unid" = "user_unid"), so a later change to FIELD_PREFIX does not update it.
	 */
	public static String FIELD_PREFIX = "user_";

	public static String TABLE_NAME = "ucap_user";

	public static String PK_NAME = FIELD_PREFIX + "unid";
	
	/**
	 * 用户id
	 */
	private String unid;
	
	/**
	 * 登录的用户名
	 */
	private String name;
	
	/**
	 * 真实姓名
	 */
	private String displayName;
	
	/**
	 * 姓名拼音
	 */
	private String displayNameSpell;
	
	/**
	 * 用户密码
	 */
	private String password;
	
	/**
	 * 用户性别
	 */
    private String sex;	
	
	/**
	 * 用户是否禁用
	 */
	private boolean isforbit;
	
	/**
	 * Email
	 */
	private String mail;
	
	/**
	 * 消息接收号码
	 */
	private String messageNumber;
	
	/**
	 * 手机号码
	 */
	private String mobile;
	
	/**
	 * 职务
	 */
	private String posts;
	
	/**
	 * 用户角色
	 */
	private String roles;
	
	/**
	 * 排序
	 */
	private int sort;
	
	/**
	 * 隶属部门
	 */
	private String depts;
	
	/**
	 * 领导
	 */
	private String leaders;
	
	/**
	 * 管理部门
	 */
	private String manageDepts;
	
	/**
	 * 代理人
	 */
	private String proxys;
	
	/**
	 * 问题
	 */
	private String question;
	
	/**
	 * 问题答案
	 */
	private String answer;
	
	
	/**
	 * 上一次密码修改时间
	 */
	private String lastModifiedPass;
    
	/**
	 * 用户意见
	 */
	private List<UserOpinion> userOpinions;

    /**
     * 出差代理人
     */
    private List<OutProxy> outProxy;
    
    /**
     * 拓展属性集，这个属性里面填写了一些用户自定义的（非系统集成）属性
     */
    private Map<String,String> attributes;
    
    /*--有效隶属部门，只保留有效的部门关系--*/
    private String effectiveDept;
    /*--有效隶属部门全称--*/
    private String effectiveFullDept;
    
    /*--管理部门 ids--*/
    private String adminDeptUnids;
   /*--用户所隶属管理部门的职务--*/
    private String effectiveAdminDept;
    /*--管理部门的 全称--*/
    private String effectiveAdminFullDept;
    
    /**
     * 用户是否是应用管理员
     */
    private boolean isAppAdmin=false;
    
    /**
     * 用户状态
     */
    private int userStatus;
    
    /**
     * 身份证号
     */
    private String idCard;
    
	/**
	 * @return the unid
	 */
	public String getUnid() {
		return unid;
	}
	
	/**
	 * @param unid the unid to set
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}
	
	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * @return the depts
	 */
	public String getDepts() {
		return depts;
	}

	/**
	 * @param depts the depts to set
	 */
	public void setDepts(String depts) {
		this.depts = depts;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the displayNameSpell
	 */
	public String getDisplayNameSpell() {
		return displayNameSpell;
	}

	/**
	 * @param displayNameSpell the displayNameSpell to set
	 */
	public void setDisplayNameSpell(String displayNameSpell) {
		this.displayNameSpell = displayNameSpell;
	}

	/**
	 * @return the isforbit
	 */
	public boolean isIsforbit() {
		return isforbit;
	}

	/**
	 * @param isforbit the isforbit to set
	 */
	public void setIsforbit(boolean isforbit) {
		this.isforbit = isforbit;
	}

	/**
	 * @return the lastModifiedPass
	 */
	public String getLastModifiedPass() {
		return lastModifiedPass;
	}

	/**
	 * @param lastModifiedPass the lastModifiedPass to set
	 */
	public void setLastModifiedPass(String lastModifiedPass) {
		this.lastModifiedPass = lastModifiedPass;
	}

	/**
	 * @return the leaders
	 */
	public String getLeaders() {
		return leaders;
	}

	/**
	 * @param leaders the leaders to set
	 */
	public void setLeaders(String leaders) {
		this.leaders = leaders;
	}

	/**
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}

	/**
	 * @param mail the mail to set
	 */
	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * @return the manageDepts
	 */
	public String getManageDepts() {
		return manageDepts;
	}

	/**
	 * @param manageDepts the manageDepts to set
	 */
	public void setManageDepts(String manageDepts) {
		this.manageDepts = manageDepts;
	}

	/**
	 * @return the messageNumber
	 */
	public String getMessageNumber() {
		return messageNumber;
	}

	/**
	 * @param messageNumber the messageNumber to set
	 */
	public void setMessageNumber(String messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the outProxy
	 */
	public List<OutProxy> getOutProxy() {
		// Set from OutProxyManager.doFindByPunid, the list is null when the user has no rows. It
		// holds only the proxies active when it was loaded; nothing here rechecks the times.
		return outProxy;
	}

	/**
	 * @param outProxy the outProxy to set
	 */
	public void setOutProxy(List<OutProxy> outProxy) {
		this.outProxy = outProxy;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the posts
	 */
	public String getPosts() {
		return posts;
	}

	/**
	 * @param posts the posts to set
	 */
	public void setPosts(String posts) {
		this.posts = posts;
	}

	/**
	 * @return the proxys
	 */
	public String getProxys() {
		return proxys;
	}

	/**
	 * @param proxys the proxys to set
	 */
	public void setProxys(String proxys) {
		this.proxys = proxys;
	}

	/**
	 * @return the question
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * @param question the question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * @return the sort
	 */
	public int getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

    /**
     * @return the userOpinions
     */
    public List<UserOpinion> getUserOpinions() {
        // Null rather than empty when the user has no opinions, as loaded by UserOpinionManager.
        return userOpinions;
    }

    /**
     * @param userOpinions the userOpinions to set
     */
    public void setUserOpinions(List<UserOpinion> userOpinions) {
        this.userOpinions = userOpinions;
    }

	/**
	 * @return the effectiveDept
	 */
	public String getEffectiveDept() {
		return effectiveDept;
	}

	/**
	 * @param effectiveDept the effectiveDept to set
	 */
	public void setEffectiveDept(String effectiveDept) {
		this.effectiveDept = effectiveDept;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the roles
	 */
	public String getRoles() {
		// Comma-separated role ids. getRolesType splits on "," without trimming, so "a, b" yields
		// the id " b".
		return roles;
	}

	/**
	 * @param roles the roles to set
	 */
	public void setRoles(String roles) {
		this.roles = roles;
	}

	/**
	 * @return the effectiveFullDept
	 */
	public String getEffectiveFullDept() {
		return effectiveFullDept;
	}

	/**
	 * @param effectiveFullDept the effectiveFullDept to set
	 */
	public void setEffectiveFullDept(String effectiveFullDept) {
		this.effectiveFullDept = effectiveFullDept;
	}

	/**
	 * @return the adminDeptUnids
	 */
	public String getAdminDeptUnids() {
		return adminDeptUnids;
	}

	/**
	 * @param string the adminDeptUnids to set
	 */
	public void setAdminDeptUnids(String string) {
		this.adminDeptUnids = string;
	}

	/**
	 * @return the isAppAdmin
	 */
	public boolean isAppAdmin() {
		return isAppAdmin;
	}

	/**
	 * @param isAppAdmin the isAppAdmin to set
	 */
	public void setAppAdmin(boolean isAppAdmin) {
		this.isAppAdmin = isAppAdmin;
	}

	/**
	 * @return the userStatus
	 */
	public int getUserStatus() {
		return userStatus;
	}

	/**
	 * @param userStatus the userStatus to set
	 */
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * @return the effectiveAdminDept
	 */
	public String getEffectiveAdminDept() {
		return effectiveAdminDept;
	}

	/**
	 * @param effectiveAdminDept the effectiveAdminDept to set
	 */
	public void setEffectiveAdminDept(String effectiveAdminDept) {
		this.effectiveAdminDept = effectiveAdminDept;
	}

	/**
	 * @return the effectiveAdminFullDept
	 */
	public String getEffectiveAdminFullDept() {
		return effectiveAdminFullDept;
	}

	/**
	 * @param effectiveAdminFullDept the effectiveAdminFullDept to set
	 */
	public void setEffectiveAdminFullDept(String effectiveAdminFullDept) {
		this.effectiveAdminFullDept = effectiveAdminFullDept;
	}

	/**
	 * @return the idCard
	 */
	public String getIdCard() {
		return idCard;
	}

	/**
	 * @param idCard the idCard to set
	 */
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	/**
	 * @return the attributes
	 */
	public Map<String,String> getAttributes() {
		// Returns the live map, which stays null until setAttributes or addAtrribute is called. A
		// map passed to setAttributes is stored by reference, so later addAtrribute calls write
		// into the caller's map.
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Map<String,String> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * 添加一个属性值到属性集
	 * @param name 属性名称
	 * @param value 属性值
	 */
	public void addAtrribute(String name, String value) {
		// A null or empty name is ignored without notice. The map is created on first use, an
		// existing key is replaced, and a null value is stored as given.
		if (name!=null&&!name.equals("")) {
			if(attributes==null){
				attributes = new HashMap<String, String>();
			}
			if (attributes.containsKey(name)) {
				attributes.remove(name);
			}
			attributes.put(name, value);			
		}
	}
	
	/**
	 * 得到某个属性的值
	 * @param name 属性名称
	 * @return 属性值，如果没有则为null
	 */
	public String getAttribute(String name) {
		// Returns null both when the key is absent and when it was stored with a null value.
		String val = null;
		if (attributes!=null) {
			val = attributes.get(name);		
		}
		return val;
	}
	
	/**
	 * 得到当前用户在当前应用下的角色类型
	 * @return 小写的角色类型，以逗号分隔
	 */
	public String getRolesType(Session session){
		// Returns "" when there is no session or no current app. Each role id is looked up in the
		// "role" cache, and only roles whose belongToApp equals the current app's unid count.
		// Types are joined with a trailing comma and lower-cased, so types "Admin" and "User" give
		// "admin,user,".
		if(session!=null&&session.getApp()!=null){
			String roles=this.roles;
			String appUnid=session.getApp().getUnid();
			String roleType="";
			if(StringUtils.isNotEmpty(roles)&&StringUtils.isNotEmpty(appUnid)){
				String[] roleIds=roles.split(",");
				if(roleIds!=null&&roleIds.length>0){
					ResourceContext rc = ResourceContext.newInstance();
					for(int i=0;i<roleIds.length;i++){
						String roleId = roleIds[i];
						try {
							ResourceCache cache;
							cache = rc.getResourceCache("role");
							// An id missing from the cache yields null and is skipped. Any
							// exception, including a role with a null belongToApp, is printed and
							// that id is skipped.
							Role role = (Role)cache.getResource(roleId);
							if(role!=null&&role.getBelongToApp().equals(appUnid)){
								roleType+=role.getType()+",";
							}
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}	
			}	
			return roleType.toLowerCase();
		}	
		return "";
	}
	
	
	
}
