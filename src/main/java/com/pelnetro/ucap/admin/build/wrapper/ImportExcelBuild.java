/*
 * Reads an .xls workbook of form definitions and turns each qualifying sheet into a UCAP form with
 * its field items. It creates the form's table in the application database and stores the form and
 * item rows in the platform database. uploadExcelFile saves the request's file under a generated
 * name and passes the path to importExcelForm. importExcelForm gathers one form JSON and one item
 * array per sheet, paired by index, and calls setFormValue on each pair. setFormValue commits its
 * inserts only after getCreateTableByForm reports success. The static fileToBeRead is shared by
 * every instance and is overwritten by the one-argument constructor.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.ajaxupload.BackGroundService;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.table.DBTableStructure;
import com.pelnetro.ucap.util.CnToSpellUtil;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * <p>子系统：UCAP公共信息配置</p>
 * <p>功能描述：从指定excel文件中导入UCAP单据</p>
 */
public class ImportExcelBuild {
    private static final Log LOG = LogFactory.getLog(ImportExcelBuild.class);
    /**
     * Fallback path used by importExcelForm when it is given an empty or null file name.
     */
    public static String fileToBeRead = "F:\\test1.xls";

    public ImportExcelBuild(String fileName) {
        // This assigns the static field, so the new path also applies to every other instance.
        fileToBeRead = fileName;
    }

    public ImportExcelBuild() {

    }

    /**
     * Row indexes are zero-based, so index 3 is the fourth row. The form's values sit in the next
     * row, and only its first 8 columns are read.
     */
    private static int FormHeadTitleIndex = 3;   //excel表单sheet中表头Title在第四行
    private static int FormHeadColIndex = 8;

    /**
     * Item rows start two rows below this header, at index 10, so the row at index 9 is never
     * read. Each item reads 9 columns.
     */
    private static int ItemHeadTItleIndex = 8;    //excel字段sheet中表头Title在第九行
    private static int ItemHeadColIndex = 9;

    /**
     * This is an exclusive bound on the row index, so a sheet yields at most 990 item rows
     * (indexes 10 to 999).
     */
    private static int ItemMaxIndex = 1000;

    //默认从F:\\test1.xls文件中读取配置

    /**
     * 根据excel配置信息构建单据
     *
     * @param fileName
     * @return
     */
    public String importExcelForm(String fileName, String appUnid, String moduleUnid) {

        if (StringUtils.isEmpty(fileName)) {
            fileName = fileToBeRead;
        }
        // The result is the number of forms created, as a string. It stays "0" when reading the
        // workbook throws.
        String result = "0";//返回导入单据信息0表示失败
        try {
            HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(fileName));
            int length = workbook.getNumberOfSheets();
            //创建单据json数组
            JSONArray formArray = new JSONArray();
            //创建字段json数组
            JSONArray itemArray = new JSONArray();

            for (int i = 0; i < length; i++) {
                //获取excel的一个Sheet(表单sheet，模板sheet)
                HSSFSheet sheet = workbook.getSheetAt(i);
                //表头行（配置属性）
                HSSFRow formHeadRow = sheet.getRow(FormHeadTitleIndex);
                //表单属性起始行
                HSSFRow formBeginRow = sheet.getRow(FormHeadTitleIndex + 1);

                // A sheet missing either row adds nothing to either array, which keeps formArray
                // and itemArray aligned by index.
                if (formHeadRow != null && formBeginRow != null) {
                    JSONObject formJson = getConfigRowJson(formHeadRow, formBeginRow, FormHeadColIndex);
                    formArray.add(formJson);

                    //字段属性表头行(配置属性)
                    HSSFRow itemHeadRow = sheet.getRow(ItemHeadTItleIndex);

                    //字段属性json数组,保存同一个sheet 多个item属性
                    JSONArray jArray = new JSONArray();
                    // Item reading stops at the first absent row, or at the first row whose first
                    // cell is blank.
                    for (int j = ItemHeadTItleIndex + 2; j < ItemMaxIndex; j++) {
                        if (sheet.getRow(j) == null) {
                            break;
                        }
                        String breakString = getCellText(sheet.getRow(j).getCell(0));
                        if (StringUtils.isEmpty(breakString)) {
                            break;
                        }
                        JSONObject itemJson = getConfigRowJson(itemHeadRow, sheet.getRow(j), ItemHeadColIndex);
                        if (itemJson != null) {
                            jArray.add(itemJson);
                        }
                    }

                    // The array is added even when it is empty, so itemArray.getJSONArray(i)
                    // always belongs to formArray entry i.
                    itemArray.add(jArray);
                }
            }
            //遍历单据json数组,生成UCAP单据
            int count = 0;
            // A form is counted only when setFormValue returns a positive value, which happens
            // when its table was created and its metadata committed.
            for (int i = 0; i < formArray.size(); i++) {
                JSONObject formObj = formArray.getJSONObject(i);
                JSONArray itemObj = itemArray.getJSONArray(i);
                int rs = setFormValue(formObj, itemObj, appUnid, moduleUnid);
                if (rs > 0) {
                    count++;
                }
            }
            result = String.valueOf(count);
            return result;
        } catch (Exception ex) {
            result = "0";
            LOG.error(ex);
        }

        return result;
    }

    /**
     * 获取excel一行的属性配置json
     *
     * @return
     */
    public JSONObject getConfigRowJson(HSSFRow headRow, HSSFRow beginRow, int colSize) {

        // Header cell text becomes the key and the value cell text becomes the value for columns 0
        // to colSize-1. A repeated header text keeps the later column's value, and blank header
        // cells share the key "". The result is null only when colSize is not positive.
        JSONObject json = null;
        for (int i = 0; i < colSize; i++) {
            HSSFCell headCell = headRow.getCell((short) i);
            HSSFCell beginCell = beginRow.getCell((short) i);
            String headName = getCellText(headCell);
            String cellName = getCellText(beginCell);
            if (json == null) {
                json = new JSONObject();
            }
            json.put(headName, cellName);
        }
        return json;
    }

    /**
     * A null cell gives "". A text cell returns its string. Other cell types make
     * getStringCellValue throw, and the formatter then renders the value as Excel displays it, so
     * a numeric 20 becomes "20".
     */
    private static String getCellText(HSSFCell cell) {
        if (cell == null) {
            return "";
        }
        try {
            return cell.getStringCellValue();
        } catch (RuntimeException ex) {
            return new HSSFDataFormatter().formatCellValue(cell);
        }
    }


    /**
     * 根据表单json对象和字段json数组存储表单上对应的设置
     * <p/>
     * <p>功能说明:</p>
     *
     * @param formInfoObject
     * @param fieldArray:    Item字段设置json数组
     * @return 创建成功表单数
     */

    private int setFormValue(JSONObject formInfoObject, JSONArray fieldArray, String appUnid, String moduleUnid) {

        List<Item> fieldItems = new ArrayList<Item>();
        UNIDGenerate ug = new UNIDGenerate();
        // This one unid serves as the form's id and also as every item's formUnid.
        String tabUnid = ug.getUnid();
        Form form = new Form();
        // net.sf.json's getString throws when the key is absent, so the sheet's header row must
        // contain these names.
        String primaryName = formInfoObject.getString("form_primary");
        String verifyName = formInfoObject.getString("form_verify_fields");

        form.setUnid(tabUnid);
        form.setNameCn(formInfoObject.getString("form_name_cn"));
        form.setNameEn(formInfoObject.getString("form_name_en"));
        form.setTitleStyle(formInfoObject.getString("form_title_style"));

        String formAppUnid = formInfoObject.getString("form_belong_to_app");
        // A blank cell on the sheet falls back to the appUnid passed in, and the module id below
        // works the same way.
        if (StringUtils.isEmpty(formAppUnid)) {
            formAppUnid = appUnid;
        }
        form.setBelongToApp(formAppUnid);

        String formModuleUnid = formInfoObject.getString("form_module_unid");
        if (StringUtils.isEmpty(formModuleUnid)) {
            formModuleUnid = moduleUnid;
        }
        form.setModuleUnid(formModuleUnid);

        for (int i = 0; i < fieldArray.size(); i++) {
            JSONObject itemObj = fieldArray.getJSONObject(i);
            Item item = new Item();
            item.setUnid(ug.getUnid());
            item.setNameCn(itemObj.getString("fitem_name_cn"));
            item.setNameCnSpell(CnToSpellUtil.getFullSpell(item.getNameCn()));
            item.setNameEn(itemObj.getString("fitem_name_en"));

            item.setLength(StringUtil.parseInt(itemObj.getString("fitem_length")));
            item.setIndex("1".equals(itemObj.getString("fitem_index")));
            item.setType(itemObj.getString("fitem_type"));
            // A blank decimal length becomes 0 without calling parseInt.
            item.setDecimalLength("".equals(itemObj.getString("fitem_decimal_length"))
                    ? 0 : StringUtil.parseInt(itemObj.getString("fitem_decimal_length")));
            item.setSourceType(itemObj.getString("fitem_source_type"));
            // fitem_source is the only optional item key, and all the other keys read here are
            // required.
            if (itemObj.containsKey("fitem_source")) {
                item.setSource(itemObj.getString("fitem_source"));
            }
            item.setIsSingle(itemObj.getString("fitem_is_single"));
            item.setFormUnid(tabUnid);

            // The primary and verify fields are set by matching English names. If several items
            // match, the last one wins, and with no match the field stays unset.
            if (item.getNameEn().equals(primaryName)) {
                form.setPrimary(item.getUnid());
            }
            if (item.getNameEn().equals(verifyName)) {
                form.setVerifyFields(item.getUnid());
            }
            fieldItems.add(item);
        }

        form.setItems(fieldItems);

        List<String> sqlList = new ArrayList<String>();
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        int result = 0;
        try {
            jt.open();
            // Comma-separated bean properties that are left out of the generated INSERT.
            String noFieldBean = "foreigns,formEvents,items";//不存入数据库中的字段
            JSONObject formJSON = JSONObject.fromObject(form);
            // publicType is added to the serialized JSON, so it is written even though the Form
            // bean does not carry it.
            formJSON.put("publicType", formInfoObject.getString("form_public_type"));//存入数据库的字段
            String formSql = BeanManager.getInsertSql(formJSON, Form.FIELD_PREFIX, Form.TABLE_NAME, noFieldBean);


            sqlList.add(formSql);
            //添加元数据item数据信息
            String sql = "";
            noFieldBean = "itemShow,itemEvents";//不存入数据库中的字段
            // Builds a comma-separated unid list for the cache reset, such as "u1,u2,u3".
            String itemUnids = "";
            for (int i = 0; i < form.getItems().size(); i++) {
                Item formItem = form.getItems().get(i);
                if (StringUtils.isNotEmpty(itemUnids)) {
                    itemUnids += "," + formItem.getUnid();
                } else {
                    itemUnids = formItem.getUnid();
                }
                sql = BeanManager.getInsertSql(JSONObject.fromObject(formItem), Item.FIELD_PREFIX, Item.TABLE_NAME, noFieldBean);
                sqlList.add(sql);

            }
            // The table is created in the database of the request's appUnid, not of the sheet's
            // form_belong_to_app. The two databases commit separately, so a failure in the
            // metadata batch does not remove the table.
            int createTable = getCreateTableByForm(form, appUnid, jt);
            if (createTable > 0) {
                //开始事务
                jt.setAutoCommit(false);
                jt.batchUpdate(sqlList);
                jt.commit();
                //刷新表及字段缓存
                GlobalUtils.reset(null, Form.TABLE_NAME, form.getUnid());
                GlobalUtils.reset(null, Item.TABLE_NAME, itemUnids);
            }
            // This line is reached only when no exception occurred, so 1 is returned only if both
            // the table creation and the metadata batch succeeded.
            result = createTable;
        } catch (Exception e) {
            jt.rollback();
            LOG.error(e);
        } finally {
            if (jt != null) {
                jt.close();
            }

        }
        return result;
    }


    /**
     * Uses the platform template to work out the DDL for the form and runs it on the application
     * database in one transaction. It returns 1 on success, or 0 after a rollback on any
     * exception.
     */
    public static int getCreateTableByForm(Form form, String appUnid, JdbcTemplate jt) {

        List<String> createFieldSQL = null;
        JdbcTemplate appJt = JDBCTool.getAppDBTool(appUnid);
        int result = 0;
        try {
            appJt.open();
            //开始事务
            appJt.setAutoCommit(false);
            DBTableStructure dbTable = new DBTableStructure(jt);
            createFieldSQL = dbTable.getCreateOrUpdateSQLs(form, null);
            appJt.batchUpdate(createFieldSQL);
            appJt.commit();
            result = 1;
        } catch (Exception ex) {
            appJt.rollback();
            LOG.error(ex);
        } finally {
            appJt.close();
        }
        return result;
    }

    private String getAllTableName() {
        // Each name is lower-cased and framed by commas, as in ",orders,users,". Names are
        // appended only when the query returns more than one row, and otherwise the result is ",".
        String tableString = ",";
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        String sql = "select  form_name_en  from ucap_form";
        try {
            jt.open();
            String[][] rs = jt.queryForArray(sql);
            if (rs != null && rs.length > 1) {
                for (int i = 0; i < rs.length; i++) {
                    tableString += rs[i][0].toString().toLowerCase() + ",";
                }
                return tableString;
            }

        } catch (Exception ex) {
            LOG.error(ex);
        } finally {
            jt.close();
        }
        return tableString;
    }


    /**
     * 上传excel单据配置文件，保存路径，并根据excel信息构建单据
     *
     * @param request
     * @param response
     * @return
     * @throws ServletException
     * @throws IOException
     */
    public String uploadExcelFile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Either parameter may be null. In that case only the sheet's own form_belong_to_app and
        // form_module_unid cells supply those values.
        String appUnid = request.getParameter("appUnid");
        String moduleUnid = request.getParameter("moduleUnid");

        UNIDGenerate ug = new UNIDGenerate();
        EnvironmentUtil eu = EnvironmentUtil.getInstance();
        // Each upload gets a freshly generated file name under the application's upload directory,
        // for example <appPath>upload/<unid>.xls.
        String uploadedFilePath = eu.getAppPath() + "upload" + File.separator + ug.getUnid() + ".xls";
        BackGroundService bs = new BackGroundService();
        // The upload must finish writing the file before importExcelForm opens it at the same
        // path.
        bs.upload(request, response, uploadedFilePath);
        return importExcelForm(uploadedFilePath, appUnid, moduleUnid);
    }
}
