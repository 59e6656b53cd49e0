-- Rows the platform needs before anyone can log in. The administrator logs in as admin / admin; the password is
-- stored as MD5Encrypt stores it (MD5 of the UTF-8 bytes, 32 upper-case hex characters).

-- login configuration: login on, single unit, no IP, retry or password-age limits
INSERT INTO ucap_login (login_unid, login_app_unid, login_is_login, login_verify, login_ca, login_cn, login_is_multi_unit,
  login_fingerprint, login_save_cookie, login_restrict, login_get_pass, login_restrict_time, login_restrict_day,
  login_change_pass, login_pass_length)
VALUES ('1F3B0C6A7D2E4F5A8B9C0D1E2F3A4B5C', '475C4D7E257F5EAF7CCDF46AE0FE35BD', '1', '0', '0', '1', '0',
  '0', '0', '0', '0', 0, 0, 0, 0);

-- the login messages, by number
INSERT INTO ucap_tip (tip_unid, tip_num, tip_content) VALUES
  ('2A000000000000000000000000000001', '1', '您所在的IP地址不允许登录！'),
  ('2A000000000000000000000000000002', '2', '用户名不存在！'),
  ('2A000000000000000000000000000003', '3', '该用户已被禁用！'),
  ('2A000000000000000000000000000004', '4', '密码错误！'),
  ('2A000000000000000000000000000005', '5', '登录失败次数过多，用户已被锁定！'),
  ('2A000000000000000000000000000006', '6', '密码已过期，请修改密码！'),
  ('2A000000000000000000000000000007', '7', '没有可用的系统！'),
  ('2A000000000000000000000000000008', '8', '单位域名不存在！');

INSERT INTO ucap_style (style_unid, style_name, style_description, style_path, style_picture)
VALUES ('3C000000000000000000000000000001', '默认风格', '默认风格', 'uistyle/style_1', '');

-- the platform application
INSERT INTO ucap_app (app_unid, app_punid, app_name, app_display_name, app_admins, app_use_scopes, app_unuse_scopes,
  app_copyright, app_forbid, app_login_log, app_operate_log, app_recycle, app_dept_level)
VALUES ('475C4D7E257F5EAF7CCDF46AE0FE35BD', '475C4D7E257F5EAF7CCDF46AE0FE35BD', '平台', '应用支撑平台', '1000D01F', '', '',
  '0', '0', '0', '0', '0', 0);

-- the root department, the administrator role and the administrator
INSERT INTO ucap_dept (dept_unid, dept_name, dept_belongto, dept_sort, dept_is_enabled, dept_is_business)
VALUES ('4D000000000000000000000000000001', '根部门', '', 1, '1', '0');

INSERT INTO ucap_role (role_unid, role_name, role_belong_to_app, role_sort)
VALUES ('015C4D7E257F5EAF7CCDF46AE0FE35BD', '平台管理员', '475C4D7E257F5EAF7CCDF46AE0FE35BD', 1);

INSERT INTO ucap_user (user_unid, user_login_name, user_password, user_display_name, user_forbid, user_roles, user_depts,
  user_sort)
VALUES ('1000D01F', 'admin', '21232F297A57A5A743894A0E4A801FC3', '系统管理员', '0', '015C4D7E257F5EAF7CCDF46AE0FE35BD',
  '4D000000000000000000000000000001', 1);

-- the root of the administration tree
INSERT INTO ucap_manager (manager_unid, manager_funid, manager_name, manager_sort, manager_belong_app)
VALUES ('3B4CAAB2242C0CAC6608DDF7C86110AC', '', '平台管理', 1, '475C4D7E257F5EAF7CCDF46AE0FE35BD');

-- the default UI scheme (no app: SchemeManager falls back to it when an app has none) and its empty menu
INSERT INTO ucap_menu_root (mroot_unid, mroot_punid, mroot_name, mroot_childrens, mroot_belong_to_depts, mroot_belong_to_users)
VALUES ('5F000000000000000000000000000001', '5F000000000000000000000000000001', '默认菜单', '', '', '');

INSERT INTO ucap_scheme (scheme_unid, scheme_punid, scheme_name, scheme_belong_to_app, scheme_belong_to_depts,
  scheme_belong_to_users, scheme_use_scopes, scheme_unuse_scopes, scheme_menu_unid)
VALUES ('5E000000000000000000000000000001', '5E000000000000000000000000000001', '默认方案', NULL, '', '', '', '',
  '5F000000000000000000000000000001');

-- the platform forms whose unids the web services (webservice.util.Constants) name: user, department and role
-- (synchronised from an outside system; only the items listed are written) and the three log tables (queried and
-- deleted by the audit system)
INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES
  ('01CAA95104FFFDD07FF1E926985B3354', '用户基本信息', 'ucap_user', '01CAA951000000000000000000000001', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('A208577197C6642987D68BAB38343DA3', '部门信息', 'ucap_dept', 'A2085771000000000000000000000001', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('8E405C3795F9FFE5321DE6D6276CE2B0', '角色信息', 'ucap_role', '8E405C37000000000000000000000001', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('AC6FAF0DD8D4648E0D3A55EF66211AA2', '登录日志', 'ucap_login_log', NULL, '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('12A736885FCC85F38C6A0A911B4CD278', '操作日志', 'ucap_operate_log', NULL, '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('257BA3C292B467BF76887A4F59CF40EC', '授权日志', 'ucap_authorize_log', NULL, '475C4D7E257F5EAF7CCDF46AE0FE35BD');
INSERT INTO ucap_form_item (fitem_unid, fitem_form_unid, fitem_name_cn, fitem_name_en, fitem_length) VALUES
  ('01CAA951000000000000000000000001', '01CAA95104FFFDD07FF1E926985B3354', '标识', 'user_unid', 32),
  ('01CAA951000000000000000000000002', '01CAA95104FFFDD07FF1E926985B3354', '登录名', 'user_login_name', 255),
  ('01CAA951000000000000000000000003', '01CAA95104FFFDD07FF1E926985B3354', '姓名', 'user_display_name', 255),
  ('01CAA951000000000000000000000004', '01CAA95104FFFDD07FF1E926985B3354', '性别', 'user_sex', 10),
  ('01CAA951000000000000000000000005', '01CAA95104FFFDD07FF1E926985B3354', '禁用', 'user_forbid', 1),
  ('01CAA951000000000000000000000006', '01CAA95104FFFDD07FF1E926985B3354', '邮件', 'user_mail', 255),
  ('01CAA951000000000000000000000007', '01CAA95104FFFDD07FF1E926985B3354', '手机', 'user_mobile', 50),
  ('01CAA951000000000000000000000008', '01CAA95104FFFDD07FF1E926985B3354', '部门', 'user_depts', 4000),
  ('01CAA951000000000000000000000009', '01CAA95104FFFDD07FF1E926985B3354', '排序', 'user_sort', 10),
  ('01CAA951000000000000000000000010', '01CAA95104FFFDD07FF1E926985B3354', '身份证号', 'user_id_card', 50),
  ('A2085771000000000000000000000001', 'A208577197C6642987D68BAB38343DA3', '标识', 'dept_unid', 32),
  ('A2085771000000000000000000000002', 'A208577197C6642987D68BAB38343DA3', '名称', 'dept_name', 255),
  ('A2085771000000000000000000000003', 'A208577197C6642987D68BAB38343DA3', '上级部门', 'dept_belongto', 32),
  ('A2085771000000000000000000000004', 'A208577197C6642987D68BAB38343DA3', '排序', 'dept_sort', 10),
  ('A2085771000000000000000000000005', 'A208577197C6642987D68BAB38343DA3', '简称', 'dept_alias', 255),
  ('A2085771000000000000000000000006', 'A208577197C6642987D68BAB38343DA3', '编号', 'dept_serial_number', 50),
  ('A2085771000000000000000000000007', 'A208577197C6642987D68BAB38343DA3', '启用', 'dept_is_enabled', 1),
  ('8E405C37000000000000000000000001', '8E405C3795F9FFE5321DE6D6276CE2B0', '标识', 'role_unid', 32),
  ('8E405C37000000000000000000000002', '8E405C3795F9FFE5321DE6D6276CE2B0', '名称', 'role_name', 255),
  ('8E405C37000000000000000000000003', '8E405C3795F9FFE5321DE6D6276CE2B0', '所属应用', 'role_belong_to_app', 32),
  ('8E405C37000000000000000000000004', '8E405C3795F9FFE5321DE6D6276CE2B0', '类型', 'role_type', 10),
  ('8E405C37000000000000000000000005', '8E405C3795F9FFE5321DE6D6276CE2B0', '排序', 'role_sort', 10);

-- the template layout that a new portal (PortalAction newPortal) and a built portal (PortalBuild) copy: three empty
-- columns, bound to no application (the copy is bound to one)
INSERT INTO ucap_layout (layout_unid, layout_punid, layout_name, layout_column, layout_column_width, layout_column_contents,
  layout_belong_to_app, layout_belong_to_depts, layout_belong_to_users, layout_use_scopes, layout_unuse_scopes)
VALUES ('936F73A5F9C3979CB7C40E767EC16A10', '936F73A5F9C3979CB7C40E767EC16A10', '默认门户', '3', '33,34,33', '*,*,*', NULL,
  '', '', '', '');

-- the buttons that ViewBuild gives a built view: new, open, delete, refresh, reset
INSERT INTO ucap_button (button_unid, button_name, button_belong_to_app) VALUES
  ('4EAAFA2BCA363CD0B30ADE30466270C4', '新建', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('90636B38AD18585A5592281436E8B45C', '打开', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('220686EBDC91EA4AA54BEB3A4EA4449B', '删除', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('ED8EA08DBAED7A7BBBC88DE3CE299349', '刷新', '475C4D7E257F5EAF7CCDF46AE0FE35BD'),
  ('6174EA71636EE564A9B9E614CC6E980B', '重置', '475C4D7E257F5EAF7CCDF46AE0FE35BD');

-- the flow-instance form (Form.FLOW_FORM_ID): the ucap_fw_flow_instance fields that flow views show and that
-- ViewBuild's flow view conditions name
INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES
  ('9EA80039761D4ED90051205D000A0A0F', '流程实例', 'ucap_fw_flow_instance', NULL, '475C4D7E257F5EAF7CCDF46AE0FE35BD');
INSERT INTO ucap_form_item (fitem_unid, fitem_form_unid, fitem_name_cn, fitem_name_en, fitem_length) VALUES
  ('9EA80039000000000000000000000001', '9EA80039761D4ED90051205D000A0A0F', '本节点办理人', 'instance_node_transactor_0', 4000),
  ('9EA80039000000000000000000000002', '9EA80039761D4ED90051205D000A0A0F', '本节点代理人', 'instance_node_proxy_0', 4000),
  ('9EA80039000000000000000000000003', '9EA80039761D4ED90051205D000A0A0F', '父流程ID', 'instance_father_flow_id', 32),
  ('9EA80039000000000000000000000004', '9EA80039761D4ED90051205D000A0A0F', '实际文档的UNID', 'instance_doc_unid', 32),
  ('9EA80039000000000000000000000005', '9EA80039761D4ED90051205D000A0A0F', '流程实例状态', 'instance_state', 2),
  ('9EA80039000000000000000000000006', '9EA80039761D4ED90051205D000A0A0F', '转办人', 'instance_trans_transactor_0', 4000),
  ('9EA80039000000000000000000000007', '9EA80039761D4ED90051205D000A0A0F', '文档所有已办过的节点用户', 'instance_doc_all_node_tran_0', 4000);
