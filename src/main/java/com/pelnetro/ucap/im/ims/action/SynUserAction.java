/*
 * Action that pushes platform users to the IM server through IntegrationBot, or removes them from
 * it, and runs only when the IM server flag is on. addUser syncs the users whose unids arrive as a
 * JSON array in the request body, addAllUsers syncs every user_unid in ucap_user, and
 * synDeleteUser removes the users named in the data parameter. addUserInfo turns one cached
 * platform user into a UserInfo with department groups and a VCard; a user it cannot build is
 * skipped rather than failing the batch.
 */
package com.pelnetro.ucap.im.ims.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.im.ims.IntegrationManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.GlobalDept;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import integration.IntegrationBot;
import integration.UserInfo;
import integration.VCard;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此类实现{@link IUcapAction}接口。
 * <p>
 * 此类主要实现对IM服务器用户信息的同步。
 * </p>
 * 
 *
 */
public class SynUserAction implements IUcapAction {
	/** {@link Log} */
	private final static Log LOG = LogFactory.getLog(SynUserAction.class);

	/**
	 * 此方法同步IM用户信息。
	 * 
	 * @param request {@link UcapRequest}
	 *        参数对象
	 * @return 如果同步成功，则返回{@code true}；否则，返回{@code false}。
	 * @throws ActionException
	 *         执行{@code execute}方法时的异常。
	 */
	public Object execute(UcapRequest request) throws ActionException {
		IntegrationManager inteMan = IntegrationManager.getInstance();
		// Returns null here, while every other failure path returns false.
		if (!inteMan.getIsStartServer()) {
			return null;
		}
		String type = request.getParameter("type");
		if ("synUser".equalsIgnoreCase(type)) {
			GlobalDept globalDept = GlobalUtils.getDept(request);
			ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
			String act = request.getParameter("act");
			if (StringUtils.isNotEmpty(act)) {
				// One ResourceContext is shared by every addUserInfo call made for this request.
				ResourceContext rc = ResourceContext.newInstance();
				if ("addUser".equalsIgnoreCase(act)) {
					String resultJson = JsonUtil
							.readStringFromRequest(request);
					// An empty body skips the sync and falls through to the final false.
					if (StringUtils.isNotEmpty(resultJson)) {
						JSONArray jArray = JSONArray.fromObject(resultJson);
						// Each element must be an object with a user_unid key; a missing key makes
						// toString throw, which ends execute.
						Iterator<JSONObject> iter = jArray.iterator();
						while (iter.hasNext()) {
							JSONObject jObject = iter.next();
							String userUnid = jObject.get("user_unid")
								.toString();
							UserInfo userInfo = addUserInfo(rc, userUnid,
									globalDept);
							if (userInfo != null) {
								userInfos.add(userInfo);
							}
						}
						// A return of 0 from sycnUserInfos means success; addUser passes false as
						// its second argument and addAllUsers passes true.
						if (IntegrationBot.getInstance() != null) {
							if (IntegrationBot.getInstance().sycnUserInfos(
									userInfos, false) == 0) {
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					}
				} else if ("addAllUsers".equalsIgnoreCase(act)) {
					String sql = "select user_unid from ucap_user";
					JdbcTemplate jt = JDBCTool.getPlatformDBTool();
					jt.open();
					try {
						String[][] queryResult = jt.queryForArray(sql);
						// Row 0 of the result is skipped, so at least two rows are needed before
						// any user is read.
						if (queryResult != null && queryResult.length > 1) {
							for (int iCount = 1; iCount < queryResult.length; iCount++) {
								// A failure for one row is logged and that row is skipped, so one
								// bad user does not stop the rest.
								try {
									String userUnid = queryResult[iCount][0];
									UserInfo userInfo = addUserInfo(rc,
											userUnid, globalDept);
									if (userInfo != null) {
										userInfos.add(userInfo);
									}
								} catch (Exception e) {
									e.printStackTrace();
									LOG.error(e.getMessage());
								}
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
						LOG.error(e.getMessage());
						return false;
					} finally {
						// Runs on every path, including the false return after an SQLException, so
						// the connection is closed before the sync starts.
						jt.close();
					}
					if (IntegrationBot.getInstance() != null) {
						if (IntegrationBot.getInstance().sycnUserInfos(
								userInfos, true) == 0) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else if ("synDeleteUser".equalsIgnoreCase(act)) {
					String userNames = request.getParameter("data");
					// A comma splits the list, so "a,b" gives users a and b. A string with no
					// comma, or whose first comma is at index 0, becomes a single user, so ",a" is
					// deleted as the name ",a".
					if (userNames.indexOf(",") > 0) {
						String[] userName = userNames.split(",");
						for (int iCount = 0; iCount < userName.length; iCount++) {
							// Only the username is set, and that is all the delete call receives
							// to identify each user.
							UserInfo userInfo = new UserInfo();
							userInfo.setUsername(userName[iCount]);
						userInfos.add(userInfo);
						}
					} else {
						UserInfo userInfo = new UserInfo();
						userInfo.setUsername(userNames);
						userInfos.add(userInfo);
					}

					if (IntegrationBot.getInstance() != null) {
						if (IntegrationBot.getInstance()
								.sycnDeleteUserInfos(userInfos) == 0) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 加载UserInfo对象。
	 * 
	 * @param rc {@link ResourceContext}
	 *        资源环境对象
	 * @param userUnid
	 *        用户标识
	 * @param globalDept {@link GlobalDept}
	 *        全局信息对象
	 * @return UserInfo用户对象
	 */
	public UserInfo addUserInfo(ResourceContext rc, String userUnid,
			GlobalDept globalDept) {
		UserInfo userInfo = null;
		try {
			ResourceCache cache = rc.getResourceCache("user");
			// A unid that is not in the user cache yields null, and the caller skips that user.
			User user = (User) cache.getResource(userUnid);
			if (user == null) {
				return null;
			}
			userInfo = new UserInfo(user.getName(), user.getPassword());
			userInfo.setName(user.getDisplayName());
			// The user's departments come back as one /-separated string; each segment becomes a
			// group with its display name, so a/b adds the groups a and b.
			String deptIdList = globalDept.getFullNamesByDeptUnid(user
					.getDepts());
			String[] deptIds = deptIdList.split("/");
			if (deptIds != null && deptIds.length > 0) {
				for (int iCount = 0; iCount < deptIds.length; iCount++) {
					String deptName = globalDept
							.getDisplayNamesString(deptIds[iCount]);
					userInfo.addGroup(deptIds[iCount], deptName);
				}
			}

			// 用户名片
			VCard vcard = new VCard();
			vcard.setAge("0");
			vcard.setEmail(user.getMail());
			// The card's department is the last segment, b in the a/b example.
			vcard.setDept(globalDept.getDisplayNamesString(deptIds[deptIds.length - 1]));
			vcard.setId(user.getIdCard());
			vcard.setIm(user.getMessageNumber());
			vcard.setNickName(user.getDisplayName());
			vcard.setOffice(user.getPosts());
			vcard.setPhone(user.getMobile());
			vcard.setSex(user.getSex());
			vcard.setUserName(user.getName());
			userInfo.setCard(vcard);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e.getMessage());
			// Any failure, such as a lookup that throws, drops only this user by returning null.
			return null;
		}
		return userInfo;
	}

}
