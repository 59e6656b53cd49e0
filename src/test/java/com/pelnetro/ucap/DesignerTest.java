/*
 * Integration tests that call designer endpoints on BaseAction.action as an admin Browser. Each
 * test seeds rows with exec and checks the outcome through queryOne or through files under
 * target/ucap. Every test creates fresh unids, so its rows stay apart from other data. Replies are
 * parsed as a JSONObject or a JSONArray, depending on the endpoint.
 */
package com.pelnetro.ucap;

import static com.pelnetro.ucap.PermissionTest.exec;
import static com.pelnetro.ucap.PermissionTest.postBody;
import static com.pelnetro.ucap.PermissionTest.unid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Designer back ends: push compare, recycle bin, form HTML, UI scheme, shortcuts, special forms, sub-buttons. */
public class DesignerTest extends WebAppTestBase {

	/**
	 * Web app root on disk: form HTML goes under html/ and scheme logos under
	 * uistyle/style_1/ucapimages.
	 */
	static final File APP = new File("target/ucap");

	@Test
	public void pushCompareWithoutSubSystemSaysSo() throws Exception {
		Browser b = admin();
		// No ucap_app row has this unid, so nothing links to it as a subsystem. Both compareApp
		// and menu must return that error as the first node.
		String main = unid();
		JSONObject node = JSONArray.fromObject(b.get("/BaseAction.action?type=pushUpdateAction&act=compareApp&opType=push&mainAppId="
				+ main)).getJSONObject(0);
		assertEquals("无子系统！", node.getString("errorMsg"));
		node = JSONArray.fromObject(b.get("/BaseAction.action?type=pushUpdateAction&act=menu&opType=push&mainAppId=" + main))
				.getJSONObject(0);
		assertEquals("无子系统！", node.getString("errorMsg"));
	}

	@Test
	public void pushesANewModuleWithItsButtonToTheSubSystem() throws Exception {
		String main = unid(), sub = unid(), module = unid(), button = unid(), form = unid();
		// Each app is its own parent (app_punid equals app_unid). The next update makes sub point
		// at main through app_relsource_unid.
		exec("insert into ucap_app(app_unid,app_punid,app_name) values(?,?,'t5main'),(?,?,'t5sub')", main, main, sub, sub);
		exec("update ucap_app set app_relsource_unid=? where app_unid=?", main, sub);
		exec("insert into ucap_manager(manager_unid,manager_funid,manager_name,manager_type,manager_belong_app) values(?,?,'t5模块','01',?)",
				module, main, main);
		exec("insert into ucap_button(button_unid,button_name,button_belong_to_app,button_module_unid) values(?,'t5按钮',?,?)", button,
				main, module);
		// form_name_en is t5_push_tab, and the finally block drops a table of that name along with
		// the seeded rows.
		exec("insert into ucap_form(form_unid,form_name_cn,form_name_en,form_belong_to_app,form_module_unid) values(?,'t5表单','t5_push_tab',?,?)",
				form, main, module);
		try {
			Browser b = admin();
			JSONObject node = JSONArray.fromObject(b.get("/BaseAction.action?type=pushUpdateAction&act=compareApp&opType=push&mainAppId="
					+ main)).getJSONObject(0);
			assertEquals("t5模块(主系统新增)", node.getString("text"));
			// The first child of the compared module node is posted back as the only ele entry;
			// the reply "true" means the push went through.
			assertEquals("true", postBody(b, "type=pushUpdateAction&act=push&mainAppId=" + main, "{ele:["
					+ node.getJSONArray("children").getJSONObject(0) + "]}"));
			// The module copied into sub is found by manager_relsource_unid. The copied button and
			// form must point at this new module unid, not at the main one.
			String pushed = queryOne("select manager_unid from ucap_manager where manager_belong_app=? and manager_relsource_unid=?", sub,
					module);
			assertEquals(pushed, queryOne("select button_module_unid from ucap_button where button_belong_to_app=? and "
					+ "button_relsource_unid=?", sub, button));
			assertEquals(pushed, queryOne("select form_module_unid from ucap_form where form_belong_to_app=? and form_relsource_unid=?", sub,
					form));
		} finally {
			exec("drop table if exists t5_push_tab");
			exec("delete from ucap_form where form_belong_to_app in (?,?)", main, sub);
			exec("delete from ucap_button where button_belong_to_app in (?,?)", main, sub);
			exec("delete from ucap_manager where manager_belong_app in (?,?)", main, sub);
			exec("delete from ucap_app where app_unid in (?,?)", main, sub);
		}
	}

	@Test
	public void menuPushKeepsAModuleLinkTheSubSystemLacks() throws Exception {
		String main = unid(), sub = unid(), mainLeaf = unid(), subLeaf = unid(), module = unid();
		// Two leaves: main's leaf_content is the module unid, and sub's is a random unid. After
		// menuPush, sub's content must equal the module unid.
		exec("insert into ucap_menu_leaf(leaf_unid,leaf_punid,leaf_name,leaf_type,leaf_content) values(?,?,'t5菜单','01',?),(?,?,'t5菜单','01',?)",
				mainLeaf, mainLeaf, module, subLeaf, subLeaf, unid());
		try {
			assertEquals("true", postBody(admin(), "type=pushUpdateAction&act=menuPush&mainAppId=" + main, "{ele:[{recType:2,state:3,id:'"
					+ mainLeaf + "',subUnid:'" + subLeaf + "',subAppUnid:'" + sub + "'}]}"));
			assertEquals(module, queryOne("select leaf_content from ucap_menu_leaf where leaf_unid=?", subLeaf));
		} finally {
			exec("delete from ucap_menu_leaf where leaf_unid in (?,?)", mainLeaf, subLeaf);
		}
	}

	@Test
	public void deleteRecycleEntries() throws Exception {
		String d1 = unid(), d2 = unid();
		exec("insert into ucap_recycle(recycle_unid,recycle_title) values(?,'r')", d1);
		exec("insert into ucap_recycle(recycle_unid,recycle_title) values(?,'r')", d2);
		Browser b = admin();
		// docUnid carries both unids joined by a comma, and both rows must be deleted.
		postBody(b, "type=recycleAction&action=delete", "{docUnid:'" + d1 + "," + d2 + "'}");
		assertEquals(200, b.status);
		assertEquals("0", queryOne("select count(*) from ucap_recycle where recycle_unid in (?,?)", d1, d2));
	}

	@Test
	public void saveFormHtmlCleansMarkupAndStaysInItsFolder() throws Exception {
		String dir = unid();
		File folder = new File(APP, "html/" + dir);
		folder.mkdirs();
		File f = new File(folder, "f.html");
		Files.write(f.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		Browser b = admin();
		postBody(b, "type=saveFormHTMLAction&systemPath=" + dir + "&fileName=f.html",
				"{\"html\":\"<COLGROUP><LINK rel=x><INPUT name=a></td>\"}");
		String html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.endsWith("<INPUT name=a/></td>"));
		assertFalse(html.contains("COLGROUP") || html.contains("LINK"));
		assertTrue(html.startsWith("<meta http-equiv=\"Content-Type\""));

		// a file outside the form HTML folder is left alone
		File outside = new File(APP, "html/" + dir + ".txt");
		Files.write(outside.toPath(), "keep".getBytes(StandardCharsets.UTF_8));
		// The ../ in fileName would resolve to html/<dir>.txt, outside the folder; its "keep"
		// content must stay unchanged.
		postBody(b, "type=saveFormHTMLAction&systemPath=" + dir + "&fileName=../" + dir + ".txt", "{\"html\":\"x\"}");
		assertEquals("keep", new String(Files.readAllBytes(outside.toPath()), StandardCharsets.UTF_8));
		f.delete();
		folder.delete();
		outside.delete();
	}

	@Test
	public void schemeLogoNameMustBeUnique() throws Exception {
		String name = "s-" + unid();
		File images = new File(APP, "uistyle/style_1/ucapimages");
		images.mkdirs();
		// A logo file with this name already exists, so the first save reports result false.
		File logo = new File(images, name + ".png");
		Files.write(logo.toPath(), new byte[] { 1 });
		Browser b = admin();
		try {
			JSONObject taken = JSONObject.fromObject(postBody(b, "type=schemeAction&logoName=" + name + ".png",
					"{name:'" + name + "',menuPosition:'1'}"));
			assertFalse(taken.getBoolean("result"));
			// The scheme row is still written with menuPosition 1, even though the logo name was
			// taken.
			assertEquals("1", queryOne("select scheme_menu_position from ucap_scheme where scheme_name=?", name));
			JSONObject free = JSONObject.fromObject(postBody(b, "type=schemeAction&logoName=other-" + name + ".png",
					"{name:'" + name + "',menuPosition:'2'}"));
			assertTrue(free.getBoolean("result"));
			assertEquals("2", queryOne("select scheme_menu_position from ucap_scheme where scheme_name=?", name));
		} finally {
			exec("delete from ucap_scheme where scheme_name=?", name);
			logo.delete();
		}
	}

	@Test
	public void leafContentOfPermissionView() throws Exception {
		String leaf = unid(), view = unid();
		// leaf_contents holds the view unid, and the endpoint echoes it with leaf_type.
		exec("insert into ucap_module_leaf(leaf_unid,leaf_punid,leaf_name,leaf_type,leaf_contents) values(?,?,'l','01',?)",
				leaf, leaf, view);
		JSONObject row = JSONArray.fromObject(admin().get("/BaseAction.action?type=selectPermissionViewAction&action=getLeafContent&leaf_unid="
				+ leaf)).getJSONObject(0);
		assertEquals("01", row.getString("leaf_type"));
		assertEquals(view, row.getString("leaf_contents"));
	}

	@Test
	public void maintainShortcuts() throws Exception {
		String app = unid();
		Browser b = admin();
		// flag=new creates a shortcut collection owned by the app, and the reply carries its unid.
		JSONObject root = JSONObject.fromObject(postBody(b, "type=shortAction&act=saveShortRoot&flag=new&belongToAppId=" + app,
				"{name:'sc',displayName:'sc'}"));
		String set = root.getString("unid");
		assertEquals(app, queryOne("select collection_belong_to_app from ucap_shortcuts where collection_unid=?", set));
		JSONObject item = JSONObject.fromObject(postBody(b, "type=shortAction&act=saveShortItem&flag=new&parentId=" + set,
				"{name:'it',content:'x',type:'01'}"));
		// The first item in a new collection gets sort 1.
		assertEquals("1", queryOne("select shortcut_sort from ucap_shortcut where shortcut_unid=?", item.getString("unid")));
		JSONObject tree = JSONObject.fromObject(b.get("/BaseAction.action?type=shortAction&act=getShortTree&shortUnid=" + set));
		assertEquals(item.getString("unid"), tree.getJSONArray("shortcuts").getJSONObject(0).getString("id"));
		assertEquals("true", b.get("/BaseAction.action?type=shortAction&act=delete&unid=" + item.getString("unid")).trim());
		assertFalse(b.get("/BaseAction.action?type=shortAction&act=getShortTree&shortUnid=" + set).contains(item.getString("unid")));

		// Deleting with flag=root must remove both the collection and every item left in it.
		assertEquals("true", b.get("/BaseAction.action?type=shortAction&act=delete&flag=root&unid=" + set).trim());
		assertNull(queryOne("select collection_unid from ucap_shortcuts where collection_unid=?", set));
		assertNull(queryOne("select shortcut_unid from ucap_shortcut where shortcut_collection_unid=?", set));
	}

	@Test
	public void listApplicationTablesForSpecialForms() throws Exception {
		// Lowercase name with a t4sf_ prefix and 12 characters of a fresh unid, so runs do not
		// clash.
		String table = "t4sf_" + unid().substring(0, 12).toLowerCase();
		exec("create table " + table + " (id varchar(32))");
		try {
			JSONObject answer = JSONObject.fromObject(admin().get(
					"/BaseAction.action?type=specialFormAction&act=getTablsNew&dataSourceUnid=475C4D7E257F5EAF7CCDF46AE0FE35BD"));
			// The table list is read as a string under the key sucess and checked for the nameEn
			// entries.
			String tables = answer.getString("sucess");
			assertTrue(tables.contains("\"nameEn\":\"" + table + "\""));
			// ucap_user must not be listed, while the newly created table must be.
			assertFalse(tables.contains("\"nameEn\":\"ucap_user\""));
		} finally {
			exec("drop table " + table);
		}
	}

	@Test
	public void saveSubButtonsOfView() throws Exception {
		String view = unid();
		// The view belongs to a fresh app unid, and view_version is checked after each save.
		exec("insert into ucap_view(view_unid,view_punid,view_name,view_belong_to_app) values(?,?,'v',?)", view, view, unid());
		Browser b = admin();
		postBody(b, "type=subButtonAction&action=saveSubButtons&belongto=" + view,
				"{items:[{name:'b1',useScopes:''},{name:'b2',useScopes:'',buttonUnid:'X2'}]}"); // b1 has no main button
		// b2 gets sort 2 from its place in the list, and the first save sets view_version to 1.
		assertEquals("2", queryOne("select sbutton_sort from ucap_sub_button where sbutton_belong_unid=? and sbutton_name='b2'", view));
		assertEquals("1", queryOne("select view_version from ucap_view where view_unid=?", view));
		JSONArray items = JSONObject.fromObject(b.get("/BaseAction.action?type=subButtonAction&action=getSubButtons&belongto=" + view))
				.getJSONArray("items");
		assertEquals(2, items.size());

		// saving only the first drops the second
		String first = items.getJSONObject(0).getString("unid");
		// Posting only b1, identified by its unid, must delete b2 and raise view_version to 2.
		postBody(b, "type=subButtonAction&action=saveSubButtons&belongto=" + view,
				"{items:[{unid:'" + first + "',name:'b1',useScopes:'',buttonUnid:'X1'}]}");
		assertEquals("1", queryOne("select count(*) from ucap_sub_button where sbutton_belong_unid=?", view));
		assertEquals("2", queryOne("select view_version from ucap_view where view_unid=?", view));
	}

	@Test
	public void validatorGetsFormDefinition() throws Exception {
		String form = unid();
		exec("insert into ucap_form(form_unid,form_name_cn,form_name_en) values(?,'vf','t4_vf')", form);
		// formType=01 asks for the form by formUnid; the reply must carry its unid and English
		// name.
		JSONObject json = JSONObject.fromObject(admin().get("/BaseAction.action?type=validatorFormAction&formType=01&formUnid=" + form));
		assertEquals("t4_vf", json.getString("nameEn"));
		assertEquals(form, json.getString("unid"));
	}
}
