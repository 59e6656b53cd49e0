/*
 * Resolves system parameter values for one logged-in user. The static initParam loads the type
 * "01" (login) parameter list into a shared cache and into paramList. initLogin then evaluates
 * each of those once per session and stores the results in map, keyed by parameter unid, so
 * initParam must run first. get finds a parameter by unid or identifier and returns its stored
 * login value if there is one. Otherwise it evaluates the parameter through an interaction class
 * or through getByName, which maps a fixed set of names to user, department, role, request and
 * clock values.
 */
package com.pelnetro.ucap.session;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.LoginLog;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.platform.cache.param.ParamManager;
import com.pelnetro.ucap.platform.cache.post.Post;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.BaseCache;
import com.pelnetro.ucap.util.BrowserUtil;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.OsUtil;
import com.pelnetro.ucap.util.StringUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户会话缓存
 */
public class PersonalSession implements Serializable {
	private static final long serialVersionUID = 300507012236288718L;

	private static final Log LOG = LogFactory
			.getLog(PersonalSession.class);

	/**
	 * Shared by all instances under the key "param"; initParam reads it first, so a cached list
	 * skips the ParamManager query.
	 */
	public static final BaseCache baseCache = new BaseCache("param");

	// 参数全局缓存集合
	public static List<Param> paramList = null;

	/**
	 * Copied from the session at construction and read by getByName and its helpers instead of
	 * session.getUser(), so a later Session.setUser does not change it; it stays null when the
	 * session passed in is null.
	 */
	private User user;

	/**
	 * Created on first use by the name lookup helpers and then reused for the life of this object.
	 */
	private ResourceContext rc = null;

	/**
	 * Each helper overwrites this with the cache it needs (user, dept, post or role) before
	 * reading it, so no helper depends on what another left here.
	 */
	private ResourceCache cache = null;

	@SuppressWarnings("unused")
	private PersonalSession() {

	}

	public PersonalSession(Session session) {
		if (session != null) {
			user = session.getUser();
		}
	}

	/**
	 * Returns null for an empty id, for a parameter that cannot be found, or when the cache lookup
	 * throws ResourceException.
	 */
	public String get(Session session, String paramId) {
		String val = null;

		if (StringUtils.isEmpty(paramId)) {
			LOG.error("系统参数标识为空，无法获取其相应的值！");
			return val;
		}

		try {
			Param param = null;
			// 先通过resource查找
			if (StringUtil.validateUnid(paramId)) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache pcache = rc.getResourceCache("param");
				param = (Param) pcache.getResource(paramId);
			}

			// A ManageException is logged and leaves param null, which makes get return null.
			if (param == null) {
				ParamManager pm = new ParamManager();
				try {
					param = pm.getParamByIndentify(paramId);
				} catch (ManageException e) {
					LOG.error(e);
					e.printStackTrace();
				}
			}

			if (param == null) {
				return val;
			}

			// 判断是否已经到缓存中取过
			if (map != null && map.get(param.getUnid()) != null) {
				// Only non-null stored values return here; a login parameter that initLogin stored
				// as null falls through and yields null again in the type "01" branch rather than
				// being re-evaluated.
				return map.get(param.getUnid());
			}
			/*
			 * 参数处理流程 ： 第一步 判断是否是登陆参数 ， 不是 则从系统内获取 ，是参数第二步 判断参数是否有接口标识
			 * ， 有 则从接口中获取值，没有第三步 ，从系统内获取该参数的值
			 */
			if (param.getType() != null && param.getType().trim().equals("01")) {
				// Login parameters are never computed here; they come only from the map filled by
				// initLogin, so without initLogin they resolve to null.
				if (map != null) {
					val = map.get(param.getUnid());
				}
			} else {
				// Non-login parameters are evaluated on every call and not stored; an interaction
				// name takes precedence over resolving the identifier through getByName.
				if (param.getInteraction() != null
						&& !param.getInteraction().trim().equals("")) {
					// 从接口中获取登陆参数的值
					val = getByInteraction(session, param.getInteraction());
				} else {
					// 从当前登陆用户对象内取对象
					val = getByName(session, param.getIdentify());
				}
			}
		} catch (ResourceException e) {
			// The cache exception is logged and val, still null, is returned.
			LOG.error(e);
		}
		return val;
	}

	@SuppressWarnings("unchecked")
	public static void initParam() {
		try {
			Object obj = baseCache.get("param");
			if (obj != null) {
				paramList = (List) obj;
			} else {
				ParamManager pm = new ParamManager();
				paramList = pm.doFindPara("01");
				baseCache.put("param", paramList);
			}
		} catch (ManageException e) {
			LOG.error(e);
			return;
		}
		System.out.println("设置全局【录时系统参数】缓存成功！");
	}

	// 添加map ， 保存当前登陆用户登录参数的值
	private Map<String, String> map = null;

	@SuppressWarnings("unchecked")
	public void initLogin(Session session) {
		List<Param> list = paramList;
		// With a null or empty list, map stays null and get finds no login values.
		if (list == null || list.isEmpty()) {
			return;
		}
		map = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Param param = list.get(i);

			if (param == null || param.getType() == null
					|| !"01".equals(param.getType().trim())) {
				// null 跳过 ，不是登陆参数 也跳过
				continue;
			}

			String val = null;
			// 该登陆参数有接口实现到参数的接口中取值
			if (param.getInteraction() != null
					&& !"".equals(param.getInteraction().trim())) {
				// Same precedence as get: the interaction first, otherwise getByName on the
				// identifier.
				val = getByInteraction(session, param.getInteraction());
			} else {
				// 从当前登陆用户对象内取对象
				val = getByName(session, param.getIdentify());
			}
			// If two parameters share a unid, the later one in the list wins.
			map.put(param.getUnid(), val);

		}

	}

	/**
	 * Matches the trimmed name, ignoring case, against a fixed set of keys, and returns null for a
	 * null or unmatched name. Branches that read user need it non-null. Request-based branches
	 * need session.getRequest() set, and deptUnidsByUserRoleToCurSystem needs session.getApp().
	 * The id-to-name branches use the helpers below, which return null for an empty id list.
	 */
	private String getByName(Session session, String name) {
		String val = null;
		if (name == null) {
			return val;
		}
		// 当前登录用户所属应用标识
		if (StringUtils.equalsIgnoreCase(name.trim(), "user_belong_to_app")) {
			val = session.getUserStyle().getAppPunid();
		}
		// 用户管辖范围(机关级负责人为本系统DEPT表字段)
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_manage_depts")) {
			val = user.getManageDepts();
		}
		// 用户标识
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_unid")) {
			val = user.getUnid();
		}
		// 用户登录表示
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_login_name")) {
			val = user.getName();
		}
		// 用户显示名
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_display_name")) {
			val = user.getDisplayName();
		}
		// 用户密码
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_password")) {
			val = user.getPassword();
		}
		// 排序值
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_sort")) {
			val = String.valueOf(user.getSort());
		}
		// 岗位标识组
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_post_ids")) {
			val = user.getPosts();
		}
		// 岗位名称组
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_post_names")) {
			val = getPostNameByIds(user.getPosts());
		}
		// 用户邮件地址
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_mail")) {
			val = user.getMail();
		}
		// 所在办公室电话
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_messageNumber")) {
			val = user.getMessageNumber();
		}
		// 用户手机
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_mobile")) {
			val = user.getMobile();
		}
		// 用户所属部门标识组
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_belong_to_dept_ids")) {
			val = user.getDepts();
		}
		// 用户所属部门名称组
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_belong_to_dept_names")) {
			val = getDeptNameByIds(user.getDepts(), ",");
		}
		// 用户登陆有效部门标识
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_effective_dept_id")) {
			val = user.getEffectiveDept();
		}
		// 用户登陆有效部门名称
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_effective_dept_name")) {
			val = getDeptNameByIds(user.getEffectiveDept(), ",");
		}
		// 用户注销与否
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_isforbiden")) {
			val = String.valueOf(user.isIsforbit());
		}
		// 用户显示名拼音
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_name_spell")) {
			val = user.getDisplayNameSpell();
		}
		// 用户还负有责任的部门（重点需求用户管辖部门）
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_charge_dept_ids")) {
			// Returns the same value as user_manage_depts; the names and aliases keys below
			// resolve that same list.
			val = user.getManageDepts();
		}
		// 用户还负有责任的部门名称
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_charge_dept_names")) {
			val = getDeptNameByIds(user.getManageDepts(), ",");
		}
		// 与IDS交互唯一标识
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_certificates_key")) {
			// This key always yields null.
			val = null;
		}
		// 用户直接领导们
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_leader_ids")) {
			val = user.getLeaders();
		}
		// 用户直接领导们的显示名
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_leader_names")) {
			val = getUserNameByIds(user.getLeaders());
		}
		// 用户的代理人们
		else if (StringUtils.equalsIgnoreCase(name.trim(), "user_proxy_ids")) {
			val = user.getProxys();
		}
		// 用户的代理人们的显示名
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_proxy_names")) {
			val = getUserNameByIds(user.getProxys());
		}
		// 用户部门的领导们
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_leader_ids")) {
			// Collects the leaders of every department the user belongs to; the names branch below
			// passes that list on to getUserNameByIds.
			val = getDeptLeaders(user.getDepts());
		}
		// 用户部门的领导们的名称
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_leader_names")) {
			val = getUserNameByIds(getDeptLeaders(user.getDepts()));
		}
		// 用户登陆有效完整部门标识
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_effective_full_dept_id")) {
			val = user.getEffectiveFullDept();
		}
		// 用户登陆有效完整部门名称
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_effective_full_dept_name")) {
			// The full effective department is a slash-separated path, so it is split and joined
			// with "/", while the other department lists use commas.
			val = getDeptNameByIds(user.getEffectiveFullDept(), "/");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_1_id")) {
			// The user_dept_N keys take the Nth segment of the effective full department path; see
			// getNDeptId.
			val = getNDeptId(1);
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_1_name")) {
			val = getDeptNameByIds(getNDeptId(1), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_2_id")) {
			val = getNDeptId(2);
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_2_name")) {
			val = getDeptNameByIds(getNDeptId(2), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_3_id")) {
			val = getNDeptId(3);
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_3_name")) {
			val = getDeptNameByIds(getNDeptId(3), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_4_id")) {
			val = getNDeptId(4);
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_4_name")) {
			val = getDeptNameByIds(getNDeptId(4), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_5_id")) {
			val = getNDeptId(5);
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "user_dept_5_name")) {
			val = getDeptNameByIds(getNDeptId(5), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_role_ids")) {
			val = user.getRoles();
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_role_names")) {
			val = getRoleNameByIds(user.getRoles());
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_login_num")) {
			// The number of login log rows recorded for this user; see getLoginNum.
			val = getLoginNum();
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_login_ip")) {
			val = session.getRequest().getRemoteAddr();
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_last_login_ip")) {
			// Every last-login branch reads the log field after initLoginLog and yields null while
			// log is null.
			initLoginLog();
			if (log != null) {
				val = log.getIp();
			}
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_login_machine")) {
			val = session.getRequest().getRemoteHost();
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_last_login_machine")) {
			initLoginLog();
			if (log != null) {
				val = log.getMachine();
			}
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_login_machine_os")) {
			val = OsUtil.getOS(session.getRequest());
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_last_login_machine_os")) {
			initLoginLog();
			if (log != null) {
				val = log.getOs();
			}
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_login_browser")) {
			val = BrowserUtil.getBrowser(session.getRequest());
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_last_login_brower")) {
			initLoginLog();
			if (log != null) {
				val = log.getBrowser();
			}
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_login_datetime")) {
			// The clock time when this is evaluated; as a login parameter, that is the moment
			// initLogin ran.
			val = DateTime.getNowDateTime("yyyy-MM-dd HH:mm:ss");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_last_login_datetime")) {
			initLoginLog();
			if (log != null) {
				val = log.getTime();
			}
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_datetime")) {
			val = DateTime.getNowDateTime("yyyy-MM-dd HH:mm:ss");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "current_date")) {
			val = DateTime.getNowDateTime("yyyy-MM-dd");
		} else if (StringUtils.equalsIgnoreCase(name.trim(), "current_year")) {
			val = DateTime.getNowDateTime("yyyy");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_quarter")) {
			// Quarter from the month number using integer division: month 1 gives (1+2)/3 = 1,
			// month 5 gives 7/3 = 2, and month 12 gives 14/3 = 4.
			int ival = StringUtil.parseInt(DateTime.getNowDateTime("M"));
			val = String.valueOf((ival + 2) / 3);
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_month")) {
			val = DateTime.getNowDateTime("MM");
		}// 星期几
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_weekday")) {
			DateTime dt = new DateTime();
			val = dt.getDayInWeek();
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_hour")) {
			val = DateTime.getNowDateTime("HH");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_minute")) {
			val = DateTime.getNowDateTime("mm");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"current_second")) {
			val = DateTime.getNowDateTime("ss");
		}
		// 用户部门简称
		else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_1_alias")) {
			// The alias keys mirror the name keys above but return Dept aliases through
			// getDeptAliasByIds.
			val = getDeptAliasByIds(getNDeptId(1), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_2_alias")) {
			val = getDeptAliasByIds(getNDeptId(2), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_3_alias")) {
			val = getDeptAliasByIds(getNDeptId(3), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_4_alias")) {
			val = getDeptAliasByIds(getNDeptId(4), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_dept_5_alias")) {
			val = getDeptAliasByIds(getNDeptId(5), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_belong_to_dept_aliases")) {
			val = getDeptAliasByIds(user.getDepts(), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_effective_dept_alias")) {
			val = getDeptAliasByIds(user.getEffectiveDept(), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_charge_dept_aliases")) {
			val = getDeptAliasByIds(user.getManageDepts(), ",");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"user_effective_full_dept_alias")) {
			val = getDeptAliasByIds(user.getEffectiveFullDept(), "/");
		} else if (StringUtils.equalsIgnoreCase(name.trim(),
				"deptUnidsByUserRoleToCurSystem")) {	// 有效角色对应的有效部门
			// Needs session.getApp() to be set, because only roles of the current app are
			// considered.
			val = getDeptUnidsByUserRoleToCurSystem(user.getRoles(), session.getApp().getUnid());
		}

		return val;
	}
	
	/**
	 * Keeps only the user's roles that belong to the given app and gathers the departments of
	 * those roles. The result is StringUtil.toString's rendering of that list wrapped in
	 * parentheses. With no matching roles or no departments it returns the empty string, never
	 * null.
	 */
	private String getDeptUnidsByUserRoleToCurSystem(String roleIds, String appUnid) {
		String val = null;
		UmcRoleManager urm = new UmcRoleManager();
		List<String> roleIdList = urm.getRoleIdsByAppUnid(roleIds, appUnid);
		String roleIdStr = StringUtils.join(roleIdList, ",");
		if(StringUtils.isNotEmpty(roleIdStr)){
			List<String> deptIdsList = urm.getAllDeptIdsByRoleIds(roleIdStr);
			val = StringUtil.toString(deptIdsList, true);
		}
		if(StringUtils.isEmpty(val)){
			val = "";
		} else {
			val = new StringBuilder("(").append(val).append(")").toString();
		}
		return val;
	}

	/**
	 * 从接口中取值
	 *
	 * @param interaction
	 * @return
	 */
	private String getByInteraction(Session session, String interaction) {
		String val = null;
		try {
			IInteraction iinteraction = InteractionWrapper.produce(interaction,
					session, session.getRequest(), null);
			if (iinteraction == null) {
				return val;
			}
			Object obj = iinteraction.execute();
			if (obj != null) {
				val = obj.toString();
			}
		} catch (InteractionException e) {
			LOG.error(e);
		}
		return val;
	}

	/**
	 * Splits comma-separated user ids, looks each one up in the user cache and joins their names
	 * with commas. Empty input returns null. A name is appended only after a non-blank accumulated
	 * value, so leading blank or null names are replaced by the next one: names "", "B", "C" give
	 * "B,C". On ResourceException the names collected so far are returned.
	 */
	private String getUserNameByIds(String ids) {
		if (StringUtils.isEmpty(ids)) {
			return null;
		}
		String[] idss = null;
		String names = "";
		// 得到资源缓存
		if (rc == null) {
			rc = ResourceContext.newInstance();
		}
		try {
			cache = rc.getResourceCache("user");
			idss = StringUtils.split(ids, ",");
			if (idss != null) {
				for (int i = 0; i < idss.length; i++) {
					User u = (User) cache.getResource(idss[i]);
					if (names == null || names.trim().equals("")) {
						names = u.getName();
					} else {
						names = names + "," + u.getName();
					}
				}
				return names;
			}
		} catch (ResourceException e) {
			LOG.error(e);
		}
		return names;
	}

	/**
	 * Works like getUserNameByIds over the dept cache, but the given separator both splits the ids
	 * and joins the names, so the path a/b with "/" yields nameA/nameB.
	 */
	private String getDeptNameByIds(String ids, String split) {
		if (StringUtils.isEmpty(ids)) {
			return null;
		}
		String[] idss = null;
		String names = "";
		// 得到资源缓存
		if (rc == null) {
			rc = ResourceContext.newInstance();
		}
		try {
            this.cache = rc.getResourceCache("dept");
			idss = StringUtils.split(ids, split);
			if (idss != null) {
				for (int i = 0; i < idss.length; i++) {
					Dept d = (Dept) this.cache.getResource(idss[i]);
					if (names == null || names.trim().equals("")) {
						names = d.getName();
					} else {
						names = names + split + d.getName();
					}
				}
				return names;
			}
		} catch (ResourceException e) {
			LOG.error(e);
		}
		return names;
	}

    /**
     * 获取部门简称
     */
    private String getDeptAliasByIds(String ids, String split) {
        // Mirrors getDeptNameByIds but joins Dept aliases; the separator is used both for
        // splitting and for joining.
        if (StringUtils.isEmpty(ids)) {
            return null;
        }
        String[] idss = null;
        String aliases = "";
        // 得到资源缓存
        if (rc == null) {
            rc = ResourceContext.newInstance();
        }
        try {
            this.cache = rc.getResourceCache("dept");
            idss = StringUtils.split(ids, split);
            if (idss != null) {
                for (int i = 0; i < idss.length; i++) {
                    Dept d = (Dept) this.cache.getResource(idss[i]);
                    if (aliases == null || aliases.trim().equals("")) {
                        aliases = d.getAlias();
                    } else {
                        aliases = aliases + split + d.getAlias();
                    }
                }
                return aliases;
            }
        } catch (ResourceException e) {
            LOG.error(e);
        }
        return aliases;
    }

	/**
	 * Turns comma-separated post ids into comma-joined post names, with the same empty-input,
	 * blank-skipping and partial-result behaviour as getUserNameByIds.
	 */
	private String getPostNameByIds(String ids) {
		if (StringUtils.isEmpty(ids)) {
			return null;
		}
		String[] idss = null;
		String names = "";
		// 得到资源缓存
		if (rc == null) {
			rc = ResourceContext.newInstance();
		}
		try {
			cache = rc.getResourceCache("post");
			idss = StringUtils.split(ids, ",");
			if (idss != null) {
				for (int i = 0; i < idss.length; i++) {
					Post p = (Post) cache.getResource(idss[i]);
					if (names == null || names.trim().equals("")) {
						names = p.getName();
					} else {
						names = names + "," + p.getName();
					}
				}
				return names;
			}
		} catch (ResourceException e) {
			LOG.error(e);
		}
		return names;
	}

	/**
	 * Turns comma-separated role ids into comma-joined role names over the role cache, in the same
	 * way as getPostNameByIds.
	 */
	private String getRoleNameByIds(String ids) {
		if (StringUtils.isEmpty(ids)) {
			return null;
		}
		String[] idss = null;
		String names = "";
		// 得到资源缓存
		if (rc == null) {
			rc = ResourceContext.newInstance();
		}
		try {
			cache = rc.getResourceCache("role");
			idss = StringUtils.split(ids, ",");
			if (idss != null) {
				for (int i = 0; i < idss.length; i++) {
					Role r = (Role) cache.getResource(idss[i]);
					if (names == null || names.trim().equals("")) {
						names = r.getName();
					} else {
						names = names + "," + r.getName();
					}
				}
				return names;
			}
		} catch (ResourceException e) {
			LOG.error(e);
		}
		return names;
	}

	/**
	 * Returns the num-th (1-based) segment of the effective full department path, or null when the
	 * path is null or too short: for a/b/c, num 2 gives b and num 4 gives null. StringUtils.split
	 * drops empty segments, so a leading slash does not shift the numbering.
	 */
	private String getNDeptId(int num) {
		String id = null;
		if (user.getEffectiveFullDept() != null) {
			String[] ids = StringUtils.split(user.getEffectiveFullDept(), "/");
			if (ids.length >= num) {
				id = ids[num - 1];
			}
		}
		return id;
	}

	/**
	 * Joins each department's leaders field with commas. The result serves getByName both as an id
	 * list and as input to getUserNameByIds.
	 */
	private String getDeptLeaders(String deptIds) {
		if (StringUtils.isEmpty(deptIds)) {
			return null;
		}
		String[] idss = null;
		String ids = "";
		// 得到资源缓存
		if (rc == null) {
			rc = ResourceContext.newInstance();
		}
		try {
            this.cache = rc.getResourceCache("dept");
			idss = StringUtils.split(deptIds, ",");
			if (idss != null) {
				for (int i = 0; i < idss.length; i++) {
					Dept d = (Dept) this.cache.getResource(idss[i]);
					if (ids == null || ids.trim().equals("")) {
						ids = d.getLeaders();
					} else {
						ids = ids + "," + d.getLeaders();
					}
				}
				return ids;
			}
		} catch (ResourceException e) {
			LOG.error(e);
		}
		return ids;
	}

	/**
	 * Counts this user's rows in the login log table. The count is read from row index 1, column 0
	 * of the queryForArray result, so row 0 is never read; fewer than two rows, or an
	 * SQLException, leaves null.
	 */
	private String getLoginNum() {
		String val = null;
		// 单引号转义，防止拼接SQL注入
		String selectSql = "SELECT COUNT(log_unid) FROM UCAP_LOGIN_LOG WHERE log_user='"
				+ StringUtils.replace(user.getUnid(), "'", "''") + "'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				val = rs[1][0];
			}
		} catch (SQLException e) {
			LOG.error(e);
		} finally {
			// The template is closed in finally, whether the query succeeds or throws.
			jt.close();
			jt = null;
		}
		return val;
	}

	private void initLoginLog() {
	}

	/**
	 * Read only by the last-login branches of getByName, each of which checks it for null first.
	 */
	private LoginLog log = null;
}
