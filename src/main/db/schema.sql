-- Schema of the platform database (MariaDB, lower_case_table_names=1, non-strict sql_mode, utf8mb4).
-- One table for each table the code reads or writes; the <prefix>unid key first. Times are kept as text.

CREATE TABLE ucap_platform (
  platform_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  platform_app_configid VARCHAR(50),
  platform_language VARCHAR(20),
  platform_attr_path VARCHAR(255),
  platform_recycle_path VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_login (
  login_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  login_app_unid VARCHAR(32),
  login_is_login VARCHAR(1),
  login_verify VARCHAR(1),
  login_ca VARCHAR(1),
  login_cn VARCHAR(1),
  login_is_multi_unit VARCHAR(1),
  login_fingerprint VARCHAR(1),
  login_save_cookie VARCHAR(1),
  login_restrict VARCHAR(1),
  login_get_pass VARCHAR(1),
  login_finger_imp VARCHAR(255),
  login_cookie_time VARCHAR(10),
  login_use_ips TEXT,
  login_unuse_ips TEXT,
  login_restrict_time INT,
  login_restrict_day INT,
  login_change_pass INT,
  login_pass_level VARCHAR(20),
  login_pass_length INT,
  login_get_pass_mode VARCHAR(20),
  login_save_pass VARCHAR(20),
  login_init_pass VARCHAR(64),
  login_verify_send_mode VARCHAR(20),
  login_verigy_effect_minute INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_tip (
  tip_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  tip_num VARCHAR(10),
  tip_content VARCHAR(500)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_style (
  style_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  style_name VARCHAR(100),
  style_description VARCHAR(255),
  style_path VARCHAR(255),
  style_picture VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_user_style (
  ustyle_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  ustyle_user_unid VARCHAR(32),
  ustyle_app_unid VARCHAR(32),
  ustyle_style_unid VARCHAR(32),
  ustyle_default VARCHAR(1),
  ustyle_login_time VARCHAR(30)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_app (
  app_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  app_punid VARCHAR(32),
  app_name VARCHAR(100),
  app_name_en VARCHAR(100),
  app_display_name VARCHAR(255),
  app_display_name_spell VARCHAR(255),
  app_admins TEXT,
  app_belong_to_depts TEXT,
  app_edit_depts TEXT,
  app_edit_users TEXT,
  app_unedit_users TEXT,
  app_use_scopes TEXT,
  app_unuse_scopes TEXT,
  app_copyright VARCHAR(1),
  app_forbid VARCHAR(1),
  app_login_log VARCHAR(1),
  app_operate_log VARCHAR(1),
  app_recycle VARCHAR(1),
  app_attr_path VARCHAR(255),
  app_attr_config_path VARCHAR(255),
  app_recycle_path VARCHAR(255),
  app_attr_file_size_max_index VARCHAR(20),
  app_attr_size_max VARCHAR(20),
  app_dept_level INT,
  app_relsource_unid VARCHAR(32),
  app_copy_interface VARCHAR(255),
  app_attr_is_save_db VARCHAR(1),
  app_attr_cfg_is_save_db VARCHAR(1),
  app_form_html_path VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_user (
  user_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  user_login_name VARCHAR(100),
  user_password VARCHAR(64),
  user_display_name VARCHAR(100),
  user_display_name_spell VARCHAR(255),
  user_sex VARCHAR(10),
  user_forbid VARCHAR(1),
  user_mail VARCHAR(100),
  user_message_number VARCHAR(50),
  user_mobile VARCHAR(50),
  user_posts TEXT,
  user_roles TEXT,
  user_depts TEXT,
  user_leaders TEXT,
  user_manage_depts TEXT,
  user_proxys TEXT,
  user_sort INT,
  user_question VARCHAR(255),
  user_answer VARCHAR(255),
  user_last_modified_pass VARCHAR(30),
  user_id_card VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_dept (
  dept_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dept_name VARCHAR(255),
  dept_name_spell VARCHAR(255),
  dept_alias VARCHAR(255),
  dept_belongto VARCHAR(32),
  dept_admins TEXT,
  dept_leaders TEXT,
  dept_underdept TEXT,
  dept_sort INT,
  dept_belong_to_unit VARCHAR(32),
  dept_serial_number VARCHAR(100),
  dept_is_enabled VARCHAR(1),
  dept_is_business VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_unit (
  unit_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  unit_name VARCHAR(255),
  unit_name_spell VARCHAR(255),
  unit_short_name VARCHAR(255),
  unit_admin_login_name VARCHAR(100),
  unit_password VARCHAR(64),
  unit_audit_status VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_role (
  role_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  role_name VARCHAR(255),
  role_name_spell VARCHAR(255),
  role_belong_to_app VARCHAR(32),
  role_funid VARCHAR(32),
  role_sort INT,
  role_type VARCHAR(10),
  role_can_create VARCHAR(1),
  role_can_authorize VARCHAR(1),
  role_users TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_roledept (
  roledept_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  roledept_role_unid VARCHAR(32),
  roledept_dept_unid VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_post (
  post_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  post_name VARCHAR(255),
  post_name_spell VARCHAR(255),
  post_users TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_out_proxy (
  proxy_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  proxy_user_unid VARCHAR(32),
  proxy_proxy_unids TEXT,
  proxy_evection_note VARCHAR(500),
  proxy_begin_time VARCHAR(30),
  proxy_end_time VARCHAR(30)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_opinion (
  opinion_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  opinion_user_unid VARCHAR(32),
  opinion_content TEXT,
  opinion_sort INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_user_fingerprint (
  fingerprint_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  fingerprint_user_unid VARCHAR(32),
  fingerprint_str1 VARCHAR(255),
  fingerprint_str5 TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_userrange (
  range_user_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  range_user_ids TEXT,
  range_default_receivers TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form (
  form_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  form_name_cn VARCHAR(255),
  form_name_en VARCHAR(100),
  form_primary VARCHAR(32),
  form_belong_to_app VARCHAR(32),
  form_module_unid VARCHAR(32),
  form_manager VARCHAR(255),
  form_creators TEXT,
  form_editors TEXT,
  form_watch_users TEXT,
  form_logs VARCHAR(255),
  form_html_url VARCHAR(255),
  form_title_style VARCHAR(255),
  form_edit_js TEXT,
  form_verify_fields TEXT,
  form_unique_achieve_object VARCHAR(255),
  form_data_source_unid VARCHAR(32),
  form_relsource_unid VARCHAR(32),
  form_relsource_app VARCHAR(32),
  form_relsource_module VARCHAR(32),
  form_version VARCHAR(20),
  form_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form_item (
  fitem_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  fitem_form_unid VARCHAR(32),
  fitem_name_cn VARCHAR(255),
  fitem_name_cn_spell VARCHAR(255),
  fitem_name_en VARCHAR(100),
  fitem_type VARCHAR(20),
  fitem_length INT,
  fitem_decimal_length INT,
  fitem_index VARCHAR(1),
  fitem_default_type VARCHAR(20),
  fitem_default_value VARCHAR(255),
  fitem_source_type VARCHAR(20),
  fitem_source TEXT,
  fitem_column_map VARCHAR(255),
  fitem_is_single VARCHAR(10),
  fitem_item_value VARCHAR(255),
  fitem_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form_event (
  fevent_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  fevent_form_unid VARCHAR(32),
  fevent_etype VARCHAR(50),
  fevent_evalue TEXT,
  fevent_exc_type VARCHAR(10),
  fevent_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form_item_event (
  ievent_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  ievent_show_unid VARCHAR(32),
  ievent_etype VARCHAR(50),
  ievent_evalue TEXT,
  ievent_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form_foreign (
  foreign_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  foreign_form_unid VARCHAR(32),
  foreign_foreign_unid VARCHAR(32),
  foreign_relation_table VARCHAR(32),
  foreign_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form_item_show (
  show_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  show_form_unid VARCHAR(32),
  show_item_unid VARCHAR(32),
  show_chinese VARCHAR(1),
  show_read_only VARCHAR(1),
  show_dictionary_type VARCHAR(50),
  show_display_conversion TEXT,
  show_display_given_condition TEXT,
  show_display_interaction VARCHAR(32),
  show_display_style VARCHAR(255),
  show_display_use_scopes TEXT,
  show_edit_given_condition TEXT,
  show_edit_interaction VARCHAR(32),
  show_edit_use_scopes TEXT,
  show_validate_empty VARCHAR(1),
  show_validate_message VARCHAR(255),
  show_validate_scope VARCHAR(255),
  show_validate_tip VARCHAR(255),
  show_validate_type VARCHAR(20),
  show_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_form_show (
  sform_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  sform_name VARCHAR(255),
  sform_name_spell VARCHAR(255),
  sform_form_unid VARCHAR(32),
  sform_belong_to_app VARCHAR(32),
  sform_module_unid VARCHAR(32),
  sform_html_url VARCHAR(255),
  sform_form_css TEXT,
  sform_form_jsp VARCHAR(255),
  sform_form_jss TEXT,
  sform_public_type VARCHAR(10),
  sform_relsource_unid VARCHAR(32),
  sform_relsource_app VARCHAR(32),
  sform_relsource_module VARCHAR(32),
  sform_version VARCHAR(20),
  sform_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_compose_form (
  cform_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  cform_name VARCHAR(255),
  cform_main_form VARCHAR(32),
  cform_main_form_type VARCHAR(10),
  cform_jsp_url VARCHAR(255),
  cform_belong_to_app VARCHAR(32),
  cform_module_unid VARCHAR(32),
  cform_relsource_unid VARCHAR(32),
  cform_relsource_app VARCHAR(32),
  cform_relsource_module VARCHAR(32),
  cform_version VARCHAR(20),
  cform_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_compose_form_tab (
  tab_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  tab_cform_unid VARCHAR(32),
  tab_name VARCHAR(255),
  tab_sort INT,
  tab_types VARCHAR(20),
  tab_contents TEXT,
  tab_interaction VARCHAR(32),
  tab_isdefault VARCHAR(1),
  tab_use_scopes TEXT,
  tab_unuse_scopes TEXT,
  tab_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_button (
  button_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  button_name VARCHAR(255),
  button_name_spell VARCHAR(255),
  button_type VARCHAR(50),
  button_code TEXT,
  button_code_type VARCHAR(10),
  button_picture VARCHAR(255),
  button_interaction VARCHAR(32),
  button_belong_to_app VARCHAR(32),
  button_module_unid VARCHAR(32),
  button_is_module_public VARCHAR(1),
  button_use_scopes TEXT,
  button_unuse_scopes TEXT,
  button_relsource_unid VARCHAR(32),
  button_relsource_app VARCHAR(32),
  button_relsource_module VARCHAR(32),
  button_version VARCHAR(20),
  button_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_sub_button (
  sbutton_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  sbutton_belong_unid VARCHAR(32),
  sbutton_button_unid VARCHAR(32),
  sbutton_name VARCHAR(255),
  sbutton_name_spell VARCHAR(255),
  sbutton_alt_key VARCHAR(20),
  sbutton_display VARCHAR(1),
  sbutton_display_position VARCHAR(20),
  sbutton_interaction VARCHAR(32),
  sbutton_js TEXT,
  sbutton_menu VARCHAR(255),
  sbutton_picture VARCHAR(255),
  sbutton_sort INT,
  sbutton_tip VARCHAR(255),
  sbutton_use_scopes TEXT,
  sbutton_unuse_scopes TEXT,
  sbutton_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view (
  view_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  view_punid VARCHAR(32),
  view_name VARCHAR(255),
  view_display_name VARCHAR(255),
  view_display_name_spell VARCHAR(255),
  view_belong_to_app VARCHAR(32),
  view_belong_to_depts TEXT,
  view_belong_to_users TEXT,
  view_use_scopes TEXT,
  view_unuse_scopes TEXT,
  view_module_unid VARCHAR(32),
  view_form_type VARCHAR(10),
  view_form_unid VARCHAR(32),
  view_source_type VARCHAR(10),
  view_source_unid VARCHAR(32),
  view_type VARCHAR(10),
  view_public_type VARCHAR(10),
  view_condition TEXT,
  view_condition_cn TEXT,
  view_condition_type VARCHAR(10),
  view_categories VARCHAR(255),
  view_page_size INT,
  view_width INT,
  view_each_row_size INT,
  view_breviary_picture_height INT,
  view_breviary_picture_width INT,
  view_breviary_picture_size INT,
  view_display_column_title VARCHAR(1),
  view_display_title VARCHAR(1),
  view_edit VARCHAR(1),
  view_flow_item VARCHAR(1),
  view_open VARCHAR(1),
  view_simple_link VARCHAR(1),
  view_son_view VARCHAR(1),
  view_turn_page VARCHAR(1),
  view_user_item VARCHAR(1),
  view_onlysave_selected VARCHAR(1),
  view_son_view_unids TEXT,
  view_fixed_query_ids TEXT,
  view_query_id VARCHAR(32),
  view_check_position VARCHAR(10),
  view_count_position VARCHAR(10),
  view_count_type VARCHAR(10),
  view_message TEXT,
  view_message_type VARCHAR(10),
  view_prefix_picture VARCHAR(255),
  view_preview_type VARCHAR(10),
  view_preview_size VARCHAR(20),
  view_open_js TEXT,
  view_add_rowjs TEXT,
  view_loadjs TEXT,
  view_embellish_js_name VARCHAR(255),
  view_save_validate_js_name VARCHAR(255),
  view_newdoc_type VARCHAR(10),
  view_opendoc_type VARCHAR(10),
  view_user_relation VARCHAR(255),
  view_relsource_unid VARCHAR(32),
  view_relsource_app VARCHAR(32),
  view_relsource_module VARCHAR(32),
  view_version VARCHAR(20),
  view_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_item (
  item_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  item_view_unid VARCHAR(32),
  item_item_unid VARCHAR(32),
  item_display_name VARCHAR(255),
  item_display VARCHAR(1),
  item_display_cn VARCHAR(1),
  item_statistics VARCHAR(1),
  item_conversion TEXT,
  item_converse_interaction VARCHAR(32),
  item_message TEXT,
  item_message_type VARCHAR(10),
  item_onclick TEXT,
  item_onfocus TEXT,
  item_onfocusout TEXT,
  item_onchange TEXT,
  item_iseditjs TEXT,
  item_sort INT,
  item_width INT,
  item_width_type VARCHAR(10),
  item_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_sort_item (
  view_sort_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  view_sort_view_unid VARCHAR(32),
  view_sort_sort_item VARCHAR(32),
  view_sort_sort_type VARCHAR(10),
  view_sort_sort INT,
  view_sort_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_categories_item (
  view_categories_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  view_categories_view_unid VARCHAR(32),
  view_categories_item_unid VARCHAR(32),
  view_categories_item_cn VARCHAR(255),
  view_categories_item_sort VARCHAR(10),
  view_categories_item_type VARCHAR(10),
  view_categories_item_value TEXT,
  view_categories_sort INT,
  view_categories_begin_index INT,
  view_categories_end_index INT,
  view_categories_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_query (
  query_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  query_punid VARCHAR(32),
  query_name VARCHAR(255),
  query_name_spell VARCHAR(255),
  query_form_type VARCHAR(10),
  query_form_unid VARCHAR(32),
  query_belong_to_app VARCHAR(32),
  query_belong_to_depts TEXT,
  query_belong_to_users TEXT,
  query_use_scopes TEXT,
  query_unuse_scopes TEXT,
  query_interaction VARCHAR(32),
  query_module_unid VARCHAR(32),
  query_relsource_unid VARCHAR(32),
  query_relsource_app VARCHAR(32),
  query_relsource_module VARCHAR(32),
  query_version VARCHAR(20),
  query_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_querysimple_item (
  qsitem_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  qsitem_query_unid VARCHAR(32),
  qsitem_item_unid VARCHAR(32),
  qsitem_item_name_cn VARCHAR(255),
  qsitem_item_name_en VARCHAR(100),
  qsitem_sort INT,
  qsitem_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_queryadvanced_item (
  qsatem_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  qsatem_query_unid VARCHAR(32),
  qsatem_item_unid VARCHAR(32),
  qsatem_item_name_cn VARCHAR(255),
  qsatem_item_name_en VARCHAR(100),
  qsatem_has_begin VARCHAR(1),
  qsatem_sort INT,
  qsatem_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_fixedquery (
  fixedquery_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  fixedquery_punid VARCHAR(32),
  fixedquery_name VARCHAR(255),
  fixedquery_name_spell VARCHAR(255),
  fixedquery_condition TEXT,
  fixedquery_source TEXT,
  fixedquery_source_type VARCHAR(10),
  fixedquery_interaction VARCHAR(32),
  fixedquery_belong_to_app VARCHAR(32),
  fixedquery_belong_to_depts TEXT,
  fixedquery_belong_to_users TEXT,
  fixedquery_use_scopes TEXT,
  fixedquery_unuse_scopes TEXT,
  fixedquery_relsource_unid VARCHAR(32),
  fixedquery_version VARCHAR(20),
  fixedquery_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_view_data_role (
  vdr_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  vdr_userid VARCHAR(32),
  vdr_viewid VARCHAR(32),
  vdr_roleid VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

-- Data source configuration of list/select views (global cache key ucap_data_source_cfg, type 230),
-- keyed by view unid; PermissionAction refreshes it after saving view data roles.
CREATE TABLE ucap_data_source_cfg (
  dsc_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dsc_name VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_data_role (
  dr_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dr_name VARCHAR(255),
  dr_identify VARCHAR(50),
  dr_interaction VARCHAR(32),
  dr_enable VARCHAR(1),
  dr_sort INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_data_popedom (
  dp_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dp_role_unid VARCHAR(32),
  dp_data_table_name VARCHAR(100),
  dp_data_condition TEXT,
  dp_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_db_view (
  dbview_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dbview_name_cn VARCHAR(255),
  dbview_name_cn_spell VARCHAR(255),
  dbview_name_en VARCHAR(100),
  dbview_condition TEXT,
  dbview_display_form_type VARCHAR(10),
  dbview_display_form_unid VARCHAR(32),
  dbview_belong_to_app VARCHAR(32),
  dbview_module_unid VARCHAR(32),
  dbview_relsource_unid VARCHAR(32),
  dbview_relsource_app VARCHAR(32),
  dbview_relsource_module VARCHAR(32),
  dbview_version VARCHAR(20),
  dbview_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_db_view_item (
  dbvitem_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dbvitem_db_view_unid VARCHAR(32),
  dbvitem_name_cn VARCHAR(255),
  dbvitem_name_en VARCHAR(100),
  dbview_form_id VARCHAR(255),
  dbview_item_id VARCHAR(255),
  dbvitem_relsource_unid VARCHAR(255),
  dbvitem_form_id VARCHAR(255),
  dbvitem_item_id VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_dictionary (
  dictionary_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  dictionary_punid VARCHAR(32),
  dictionary_funid VARCHAR(32),
  dictionary_all_funid TEXT,
  dictionary_name VARCHAR(255),
  dictionary_name_spell VARCHAR(255),
  dictionary_value VARCHAR(255),
  dictionary_sort INT,
  dictionary_editors TEXT,
  dictionary_belong_to_app VARCHAR(32),
  dictionary_belong_to_depts TEXT,
  dictionary_belong_to_users TEXT,
  dictionary_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_menu_root (
  mroot_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  mroot_punid VARCHAR(32),
  mroot_name VARCHAR(255),
  mroot_name_spell VARCHAR(255),
  mroot_childrens TEXT,
  mroot_belong_to_depts TEXT,
  mroot_belong_to_users TEXT,
  mroot_relsource_unid VARCHAR(32),
  mroot_version VARCHAR(20),
  mroot_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_menu_leaf (
  leaf_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  leaf_punid VARCHAR(32),
  leaf_name VARCHAR(255),
  leaf_name_spell VARCHAR(255),
  leaf_type VARCHAR(10),
  leaf_content TEXT,
  leaf_childrens TEXT,
  leaf_interaction VARCHAR(32),
  leaf_open_type VARCHAR(10),
  leaf_picture VARCHAR(255),
  leaf_tip VARCHAR(255),
  leaf_belong_to_depts TEXT,
  leaf_belong_to_users TEXT,
  leaf_use_scopes TEXT,
  leaf_unuse_scopes TEXT,
  leaf_relsource_unid VARCHAR(32),
  leaf_version VARCHAR(20),
  leaf_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_module (
  module_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  module_punid VARCHAR(32),
  module_name VARCHAR(255),
  module_display_name VARCHAR(255),
  module_display_name_spell VARCHAR(255),
  module_childrens TEXT,
  module_display VARCHAR(1),
  module_interaction VARCHAR(32),
  module_picture VARCHAR(255),
  module_style VARCHAR(255),
  module_type VARCHAR(10),
  module_edits TEXT,
  module_unedits TEXT,
  module_belong_to_app VARCHAR(32),
  module_belong_to_depts TEXT,
  module_belong_to_users TEXT,
  module_use_scopes TEXT,
  module_unuse_scopes TEXT,
  module_relsource_unid VARCHAR(32),
  module_version VARCHAR(20),
  module_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_module_leaf (
  leaf_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  leaf_punid VARCHAR(32),
  leaf_name VARCHAR(255),
  leaf_name_spell VARCHAR(255),
  leaf_type VARCHAR(10),
  leaf_contents TEXT,
  leaf_childrens TEXT,
  leaf_module_unid VARCHAR(32),
  leaf_interaction VARCHAR(32),
  leaf_open_type VARCHAR(10),
  leaf_big_picture VARCHAR(255),
  leaf_small_picture VARCHAR(255),
  leaf_picture_position VARCHAR(10),
  leaf_default_open VARCHAR(10),
  leaf_execute_type VARCHAR(10),
  leaf_execute_content TEXT,
  leaf_belong_to_depts TEXT,
  leaf_belong_to_users TEXT,
  leaf_use_scopes VARCHAR(255),
  leaf_unuse_scopes TEXT,
  leaf_relsource_unid VARCHAR(32),
  leaf_version VARCHAR(20),
  leaf_modified VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_scheme (
  scheme_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  scheme_punid VARCHAR(32),
  scheme_name VARCHAR(255),
  scheme_name_spell VARCHAR(255),
  scheme_belong_to_app VARCHAR(32),
  scheme_belong_to_depts TEXT,
  scheme_belong_to_users TEXT,
  scheme_use_scopes TEXT,
  scheme_unuse_scopes TEXT,
  scheme_menu_unid VARCHAR(32),
  scheme_menu_position VARCHAR(10),
  scheme_menu_style VARCHAR(10),
  scheme_navigation_type VARCHAR(10),
  scheme_copyright VARCHAR(255),
  scheme_flash VARCHAR(255),
  scheme_index VARCHAR(255),
  scheme_index_type VARCHAR(10),
  scheme_display_logo VARCHAR(1),
  scheme_open_style VARCHAR(10),
  scheme_picture VARCHAR(255),
  scheme_style VARCHAR(255),
  scheme_width INT,
  scheme_newdoc_type VARCHAR(10),
  scheme_opendoc_type VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_navigation (
  navigation_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  navigation_punid VARCHAR(32),
  navigation_name VARCHAR(255),
  navigation_interaction VARCHAR(32),
  navigation_message TEXT,
  navigation_message_position VARCHAR(10),
  navigation_shortcut_condition TEXT,
  navigation_shortcut_position VARCHAR(10),
  navigation_belong_to_app VARCHAR(32),
  navigation_belong_to_depts TEXT,
  navigation_belong_to_users TEXT,
  navigation_use_scopes TEXT,
  navigation_unuse_scopes TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_shortcuts (
  collection_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  collection_punid VARCHAR(32),
  collection_name VARCHAR(255),
  collection_display_name VARCHAR(255),
  collection_display_name_spell VARCHAR(255),
  collection_belong_to_app VARCHAR(32),
  collection_belong_to_depts TEXT,
  collection_belong_to_users TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_shortcut (
  shortcut_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  shortcut_collection_unid VARCHAR(32),
  shortcut_name VARCHAR(255),
  shortcut_type VARCHAR(10),
  shortcut_content TEXT,
  shortcut_picture_path VARCHAR(255),
  shortcut_display_type VARCHAR(10),
  shortcut_tip VARCHAR(255),
  shortcut_interaction VARCHAR(32),
  shortcut_sort INT,
  shortcut_use_scopes TEXT,
  shortcut_unuse_scopes TEXT,
  shortcut_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_layout (
  layout_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  layout_punid VARCHAR(32),
  layout_name VARCHAR(255),
  layout_type VARCHAR(10),
  layout_column VARCHAR(10),
  layout_column_width VARCHAR(100),
  layout_column_contents TEXT,
  layout_belong_to_app VARCHAR(32),
  layout_belong_to_depts TEXT,
  layout_belong_to_users TEXT,
  layout_use_scopes TEXT,
  layout_unuse_scopes TEXT,
  layout_version VARCHAR(255),
  layout_relsource_unid VARCHAR(255),
  layout_creator VARCHAR(255),
  layout_modifier VARCHAR(255),
  layout_modified VARCHAR(255),
  layout_belong_to_roles VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_channel (
  channel_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  channel_name VARCHAR(255),
  channel_name_spell VARCHAR(255),
  channel_source TEXT,
  channel_source_type VARCHAR(10),
  channel_property TEXT,
  channel_interaction VARCHAR(32),
  channel_shortcut VARCHAR(255),
  channel_style VARCHAR(255),
  channel_embellish TEXT,
  channel_bg_color VARCHAR(20),
  channel_bg_picture VARCHAR(255),
  channel_column VARCHAR(10),
  channel_column_width VARCHAR(20),
  channel_picture_column VARCHAR(10),
  channel_picture_height VARCHAR(10),
  channel_picture_width VARCHAR(10),
  channel_belong_to_app VARCHAR(32),
  channel_belong_to_depts TEXT,
  channel_belong_to_users TEXT,
  channel_use_scopes TEXT,
  channel_unuse_scopes TEXT,
  channel_creator VARCHAR(255),
  channel_modifier VARCHAR(255),
  channel_modified VARCHAR(30),
  channel_relsource_unid VARCHAR(32),
  channel_version VARCHAR(20),
  channel_punid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_channel_dispaly (
  display_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  display_punid VARCHAR(32),
  display_channel_unid VARCHAR(32),
  display_channel_name VARCHAR(255),
  display_channel_height INT,
  display_interaction VARCHAR(32),
  display_newline VARCHAR(1),
  display_roll VARCHAR(1),
  display_roll_speed VARCHAR(10),
  display_roll_type VARCHAR(10),
  display_row_num INT,
  display_data_picture VARCHAR(255),
  display_title_picture VARCHAR(255),
  display_view_doc_open_type VARCHAR(10),
  display_is_show_title VARCHAR(1),
  display_is_show_border VARCHAR(1),
  display_belong_to_app VARCHAR(32),
  display_belong_to_depts TEXT,
  display_belong_to_users TEXT,
  display_use_scopes TEXT,
  display_unuse_scopes TEXT,
  display_creator VARCHAR(255),
  display_modifier VARCHAR(255),
  display_modified VARCHAR(30),
  display_relsource_unid VARCHAR(32),
  display_version VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_portal (
  portal_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  portal_name VARCHAR(255),
  portal_belong_to_app VARCHAR(32),
  portal_belong_to_roles TEXT,
  portal_relsource_unid VARCHAR(32),
  portal_state VARCHAR(2),
  portal_info LONGBLOB,
  portal_display_channel_unids TEXT,
  portal_create_date VARCHAR(30),
  portal_create_user VARCHAR(255),
  portal_update_date VARCHAR(30),
  portal_update_user VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_copyright (
  copyright_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  copyright_punid VARCHAR(32),
  copyright_belong_to_app VARCHAR(32),
  copyright_belong_to_depts TEXT,
  copyright_content TEXT,
  copyright_display VARCHAR(1),
  copyright_user_defined VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_manager (
  manager_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  manager_funid VARCHAR(32),
  manager_name VARCHAR(255),
  manager_name_en VARCHAR(100),
  manager_sort INT,
  manager_type VARCHAR(10),
  manager_source_type VARCHAR(10),
  manager_source_unid TEXT,
  manager_picture VARCHAR(255),
  manager_edit VARCHAR(1),
  manager_is_flow VARCHAR(1),
  manager_belong_app VARCHAR(32),
  manager_relsource_app VARCHAR(32),
  manager_relsource_unid VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_popedom (
  popedom_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  popedom_resource VARCHAR(32),
  popedom_owner TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_template (
  template_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  template_funid VARCHAR(32),
  template_name VARCHAR(255),
  template_type VARCHAR(10),
  template_sort INT,
  template_source_type VARCHAR(10),
  template_source_unid TEXT,
  template_picture VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_interaction (
  interaction_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  interaction_name VARCHAR(255),
  interaction_type VARCHAR(10),
  interaction_execute_type VARCHAR(10),
  interaction_factory VARCHAR(255),
  interaction_impl_class VARCHAR(255),
  interaction_impl_param TEXT,
  interaction_result_class VARCHAR(255),
  interaction_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_interaction_arg (
  arg_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  arg_interaction_unid VARCHAR(32),
  arg_name VARCHAR(255),
  arg_value TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_sequence (
  sequence_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  sequence_name VARCHAR(255),
  sequence_style VARCHAR(255),
  sequence_belong_to_app VARCHAR(32),
  sequence_length INT,
  sequence_from INT,
  sequence_add_zero VARCHAR(1),
  sequence_repeat VARCHAR(1),
  sequence_year VARCHAR(10),
  sequence_month VARCHAR(10),
  sequence_new_year VARCHAR(10),
  sequence_new_month VARCHAR(10),
  sequence_new_day VARCHAR(10),
  sequence_year_leagth INT,
  sequence_month_leagth INT,
  sequence_date_leagth INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_increment (
  incr_key VARCHAR(100) NOT NULL PRIMARY KEY,
  incr_value BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_envir_param (
  ep_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  ep_identify VARCHAR(100),
  ep_value TEXT,
  en_name VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_prar (
  para_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  para_name VARCHAR(255),
  para_en VARCHAR(100),
  para_type VARCHAR(20),
  para_relation_type VARCHAR(20),
  para_interaction VARCHAR(32),
  para_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_config_log (
  clog_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  clog_config_user VARCHAR(255),
  clog_config_result TEXT,
  clog_config_time VARCHAR(30),
  clog_config_app VARCHAR(32),
  clog_config_table VARCHAR(100),
  clog_apply_to VARCHAR(255),
  clog_mark VARCHAR(10),
  clog_scope VARCHAR(50),
  clog_scope_value VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_login_log (
  log_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  log_ip VARCHAR(50),
  log_time VARCHAR(30),
  log_user VARCHAR(32),
  log_dept TEXT,
  log_browser VARCHAR(100),
  log_os VARCHAR(100),
  log_machine VARCHAR(100),
  log_belong_to_app VARCHAR(32),
  log_result VARCHAR(10),
  log_user_type VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_login_error_log (
  log_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  log_ip VARCHAR(255),
  log_time VARCHAR(30),
  log_user VARCHAR(32),
  log_dept VARCHAR(255),
  log_browser VARCHAR(255),
  log_os VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_operate_log (
  log_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  log_ip VARCHAR(255),
  log_time VARCHAR(30),
  log_user VARCHAR(32),
  log_dept VARCHAR(255),
  log_browser VARCHAR(255),
  log_os VARCHAR(255),
  log_belong_to_app VARCHAR(32),
  log_oper_object VARCHAR(255),
  log_oper_name VARCHAR(255),
  log_oper_result VARCHAR(255),
  log_oper_unid VARCHAR(32),
  log_user_type VARCHAR(10),
  log_oper_content TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_authorize_log (
  log_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  log_ip VARCHAR(255),
  log_time VARCHAR(30),
  log_user VARCHAR(32),
  log_user_type VARCHAR(255),
  log_dept VARCHAR(255),
  log_browser VARCHAR(255),
  log_os VARCHAR(255),
  log_belong_to_app VARCHAR(32),
  log_authorize_object TEXT,
  log_authorize_name VARCHAR(255),
  log_authorize_result TEXT,
  log_authorize_subject VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_recycle (
  recycle_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  recycle_title VARCHAR(255),
  recycle_time VARCHAR(30),
  recycle_table VARCHAR(100),
  recycle_user VARCHAR(32),
  recycle_dept VARCHAR(32),
  recycle_belong_to_app VARCHAR(32),
  recycle_source TEXT,
  recycle_xml_path VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_favorite (
  favorite_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  favorite_user_unid VARCHAR(32),
  favorite_belong_to_app VARCHAR(32),
  favorite_title VARCHAR(255),
  favorite_url VARCHAR(500),
  favorite_time VARCHAR(30)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_attr (
  attr_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  attr_punid VARCHAR(32),
  attr_type VARCHAR(100),
  attr_file_name VARCHAR(1000),
  attr_created VARCHAR(100),
  attr_caption VARCHAR(200),
  attr_size VARCHAR(200),
  attr_belong_to_app VARCHAR(32),
  attr_isdocsave VARCHAR(10),
  attr_contents LONGBLOB,
  attr_belong_to_node VARCHAR(255),
  attr_creator VARCHAR(255),
  attr_belong_to_nodename VARCHAR(255),
  attr_relsource_unid VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_attr_config (
  attr_cfg_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  attr_cfg_punid VARCHAR(32),
  attr_cfg_type VARCHAR(100),
  attr_cfg_file_name VARCHAR(1000),
  attr_cfg_created VARCHAR(100),
  attr_cfg_caption VARCHAR(200),
  attr_cfg_size VARCHAR(200),
  attr_cfg_belong_to_app VARCHAR(32),
  attr_cfg_isdocsave VARCHAR(10),
  attr_cfg_contents LONGBLOB
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_config_flow (
  flow_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  flow_name TEXT,
  flow_use_scopes TEXT,
  flow_issubflow VARCHAR(1),
  flow_sort TEXT,
  flow_formid VARCHAR(255),
  flow_belong_dept TEXT,
  flow_belong_to_app TEXT,
  flow_content LONGBLOB,
  flow_belong_to_module TEXT,
  flow_punid VARCHAR(255),
  flow_create_time VARCHAR(255),
  flow_flowno VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_fw_flow_instance (
  instance_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  instance_doc_unid VARCHAR(32),
  instance_current_node_unid VARCHAR(32),
  instance_cur_node_audit_type VARCHAR(1),
  instance_father_flow_id VARCHAR(32),
  instance_all_tran_node_unid_0 TEXT,
  instance_alltrannode_sender_0 TEXT,
  instance_moreorder_not_tran_0 TEXT,
  instance_has_been_transactor_0 TEXT,
  instance_hasbeen_tran_proxy_0 TEXT,
  instance_node_transactor_0 TEXT,
  instance_node_proxy_0 TEXT,
  instance_previous_audit_type VARCHAR(1),
  instance_previous_node_unid VARCHAR(32),
  instance_previous_transactor VARCHAR(50),
  instance_previous_proxy TEXT,
  instance_subflow_sender_0 TEXT,
  instance_sub_instance_unid_0 TEXT,
  instance_trans_transactor_0 TEXT,
  instance_transactor_0 TEXT,
  instance_notnode_transactor_0 TEXT,
  instance_not_node_proxy_0 TEXT,
  instance_not_been_transactor TEXT,
  instance_not_been_tran_proxy TEXT,
  instance_flow_cofigure_unid VARCHAR(32),
  instance_doc_create_time VARCHAR(50),
  instance_doc_creator_id VARCHAR(32),
  instance_doc_creator VARCHAR(100),
  instance_doc_creator_dept VARCHAR(100),
  instance_doc_creator_dept_id VARCHAR(50),
  instance_node_transact_time VARCHAR(50),
  instance_not_tran_send_time VARCHAR(50),
  instance_doc_all_node_tran_0 TEXT,
  instance_doc_allnotnode_tran_0 TEXT,
  instance_flow_limit_day VARCHAR(10),
  instance_flow_limit_hour VARCHAR(2),
  instance_flow_limit_minute VARCHAR(2),
  instance_flow_warn_day VARCHAR(10),
  instance_flow_warn_hour VARCHAR(2),
  instance_flow_warn_minute VARCHAR(2),
  instance_viewer_0 TEXT,
  instance_temp_node_tran_id TEXT,
  instance_temp_node_id VARCHAR(32),
  instance_temp_node_audit_type VARCHAR(1),
  instance_shunt VARCHAR(2),
  instance_polymerization_type VARCHAR(2),
  instance_mul_branch_exitid_0 TEXT,
  instance_alltrannode_proxy_0 TEXT,
  instance_trannotnode_proxy_0 TEXT,
  instance_doc_all_transactor_0 TEXT,
  instance_begin_node_unid VARCHAR(32),
  instance_flow_sequence_number VARCHAR(30),
  instance_node_transact_send_id VARCHAR(50),
  instance_state VARCHAR(2),
  instance_subflow_sync_sign TEXT,
  instance_subflow_nodeid_0 TEXT,
  instance_subflow_send_userid VARCHAR(32),
  instance_doc_cs_id DECIMAL(10,2),
  instance_node_limit_day VARCHAR(10),
  instance_node_limit_hour VARCHAR(2),
  instance_node_limit_minute VARCHAR(2),
  instance_node_warn_day VARCHAR(10),
  instance_node_warn_hour VARCHAR(2),
  instance_node_warn_minute VARCHAR(2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_fw_from_relation (
  relation_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  relation_doc_unid VARCHAR(32),
  relation_table_name VARCHAR(100),
  relation_form_doc_id VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_fw_log (
  log_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  log_flow_instance_id VARCHAR(32),
  log_doc_id VARCHAR(32),
  log_sequence_number VARCHAR(40),
  log_flow_id VARCHAR(32),
  log_flow_name VARCHAR(100),
  log_father_flow_id VARCHAR(32),
  log_father_flow_name VARCHAR(100),
  log_step_id VARCHAR(32),
  log_step_name VARCHAR(100),
  log_begin_time VARCHAR(50),
  log_end_time VARCHAR(50),
  log_transactor_name VARCHAR(100),
  log_transactor_id VARCHAR(32),
  log_tran_dept_name VARCHAR(100),
  log_tran_dept_id VARCHAR(50),
  log_operation_id VARCHAR(32),
  log_operation_name VARCHAR(50),
  log_next_step_id VARCHAR(32),
  log_next_step_name VARCHAR(100),
  log_next_not_transactor_id TEXT,
  log_next_not_transactor_name TEXT,
  log_next_transactor_id TEXT,
  log_next_transactor_name TEXT,
  log_audit_type VARCHAR(50),
  log_audit_type_name VARCHAR(50),
  log_next_audit_type VARCHAR(50),
  log_next_audit_type_name VARCHAR(50),
  log_sequence_number_sort VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_fw_opinion (
  opinion_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  opinion_flow_instance_id VARCHAR(32),
  opinion_doc_id VARCHAR(32),
  opinion_flow_id VARCHAR(32),
  opinion_flow_name VARCHAR(100),
  opinion_node_id VARCHAR(32),
  opinion_node_name VARCHAR(100),
  opinion_father_flow_id VARCHAR(32),
  opinion_father_flow_name VARCHAR(100),
  opinion_name VARCHAR(100),
  opinion_content TEXT,
  opinion_type VARCHAR(20),
  opinion_transactor_id VARCHAR(32),
  opinion_transactor_name VARCHAR(100),
  opinion_tran_dept_id VARCHAR(50),
  opinion_tran_dept_name VARCHAR(100),
  opinion_proxy_id VARCHAR(32),
  opinion_proxy_name VARCHAR(100),
  opinion_proxy_dept_id VARCHAR(50),
  opinion_proxy_dept_name VARCHAR(100),
  opinion_proxy_time VARCHAR(50),
  opinion_transact_time VARCHAR(50),
  opinion_state VARCHAR(1)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_fw_todo (
  todo_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  todo_doc_id VARCHAR(32),
  todo_flow_id VARCHAR(32),
  todo_flow_name VARCHAR(100),
  todo_node_id VARCHAR(32),
  todo_flow_instance_id VARCHAR(32),
  todo_doc_title VARCHAR(500),
  todo_doc_create_time VARCHAR(50),
  todo_doc_create_user_id VARCHAR(32),
  todo_doc_create_user VARCHAR(100),
  todo_doc_creator_dept_id VARCHAR(50),
  todo_doc_send_time VARCHAR(50),
  todo_doc_send_user_id VARCHAR(32),
  todo_doc_send_user VARCHAR(50),
  todo_doc_sender_dept_id VARCHAR(50),
  todo_node_warn_time VARCHAR(50),
  todo_node_over_time VARCHAR(50),
  todo_transactor_id TEXT,
  todo_transactor_name TEXT,
  todo_tran_dept_id TEXT,
  todo_tran_dept_name TEXT,
  todo_proxy_id TEXT,
  todo_proxy_name TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_fw_transfer (
  transfer_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  transfer_instance_unid VARCHAR(32),
  transfer_transferor TEXT,
  transfer_transactor TEXT,
  transfer_istransfer VARCHAR(2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_bussiness_permission (
  bp_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  bp_subjectid VARCHAR(32),
  bp_objectid VARCHAR(32),
  bp_mode VARCHAR(10),
  bp_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_subbutton_pemission (
  sp_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  sp_subjectid VARCHAR(32),
  sp_objectid VARCHAR(32),
  sp_mode VARCHAR(10),
  sp_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_cformtab_pemission (
  cp_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  cp_subjectid VARCHAR(32),
  cp_objectid VARCHAR(32),
  cp_mode VARCHAR(10),
  cp_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_columns (
  columns_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  columns_funid VARCHAR(32),
  columns_all_funids TEXT,
  columns_name VARCHAR(255),
  columns_remark TEXT,
  columns_createtime VARCHAR(30),
  columns_imgpath VARCHAR(255),
  columns_sort INT,
  columns_type VARCHAR(10),
  columns_url VARCHAR(255),
  columns_useable VARCHAR(1),
  columns_conn_columns TEXT,
  columns_copy_columns TEXT,
  columns_copy_state VARCHAR(10),
  columns_rss_num INT,
  columns_belong_to_app VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_article (
  article_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  article_columns_unid TEXT,
  article_columns_name VARCHAR(255),
  article_conn_columns TEXT,
  article_title VARCHAR(500),
  article_content TEXT,
  article_introduction TEXT,
  article_keys VARCHAR(255),
  article_imgpath VARCHAR(255),
  article_status VARCHAR(10),
  article_type VARCHAR(10),
  article_creator VARCHAR(255),
  article_creator_unid VARCHAR(32),
  article_createtime VARCHAR(30),
  article_publishtime VARCHAR(30),
  article_remark TEXT,
  article_sort INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_pack_resource (
  pres_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  pres_appy_orgs TEXT,
  pres_is_default_cfg VARCHAR(1),
  pres_last_pack_time VARCHAR(30),
  pres_last_pack_verb VARCHAR(20),
  pres_pack_desc LONGBLOB,
  pres_pack_dir VARCHAR(255),
  pres_pack_files LONGBLOB,
  pres_pack_other_res TEXT,
  pres_pack_state VARCHAR(10),
  pres_pack_time VARCHAR(30),
  pres_pack_user VARCHAR(255),
  pres_pack_verb VARCHAR(20),
  pres_root_dir VARCHAR(255),
  pres_unpack_files LONGBLOB,
  pres_unpack_res TEXT,
  pres_update_aft_logic TEXT,
  pres_update_aft_sql TEXT,
  pres_update_bef_logic TEXT,
  pres_update_bef_sql TEXT,
  pres_pack_remove_res TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ucap_upgrade_resource (
  ures_unid VARCHAR(32) NOT NULL PRIMARY KEY,
  ures_pack_time VARCHAR(30),
  ures_pack_user VARCHAR(255),
  ures_pack_verb VARCHAR(20),
  ures_package_desc LONGBLOB,
  ures_update_aft_logic TEXT,
  ures_update_aft_sql TEXT,
  ures_update_bef_logic TEXT,
  ures_update_bef_sql TEXT,
  ures_update_files LONGBLOB,
  ures_update_log LONGBLOB,
  ures_update_state VARCHAR(10),
  ures_update_time VARCHAR(30),
  ures_update_user VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;
