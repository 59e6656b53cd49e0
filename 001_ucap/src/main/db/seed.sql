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

-- the department table registered as a form (its items are the departments' custom fields); deleting a
-- department in the UMC writes its operate log against this form
INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app)
VALUES ('6A000000000000000000000000000001', '部门', 'ucap_dept', 'dept_unid', '475C4D7E257F5EAF7CCDF46AE0FE35BD');
