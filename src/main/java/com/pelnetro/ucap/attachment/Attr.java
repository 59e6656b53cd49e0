/*
 * Plain bean for one attachment record. It has static names for its table, column prefix and key
 * column, string fields for the metadata, and an InputStream for the content.
 */
package com.pelnetro.ucap.attachment;

import java.io.InputStream;

/**
 * <p>Title: 附件文档实体</p>
 * <p>Description:附件文档实体，对应表ucap_attr </p>
 */
public class Attr {
	/**
	 * Column prefix; PK_NAME is built from it.
	 */
	public static String FIELD_PREFIX = "attr_";

	public static String TABLE_NAME = "ucap_attr";

	/**
	 * Computed once when the class loads: attr_ plus unid gives attr_unid. Assigning FIELD_PREFIX
	 * later does not change it.
	 */
	public static String PK_NAME = FIELD_PREFIX +"unid";
	
    private String unid;//唯一标识
    private String punid;//父文档
    private String type;//附件类型
    /**
     * FileManager.getFileName reduces such a value to the part after its last \ or /.
     */
    private String fileName;//文件名（含路径）
    private String created;//创建时间
    private String caption;//显示名
    /**
     * Size and creation time are held as text, so this bean does no numeric or date conversion.
     */
    private String size;//大小
    private String belongToApp;//属于哪个应用
    private String isdocsave;//文档是否已保存
    private String creator;//创建人
    private String belongToNode;//所属节点
    private String belongToNodename;//所属节点名称
    /**
     * Only the stream reference is held; nothing in this bean reads or closes it. FileManager's
     * stream-based downFile closes the stream it is given.
     */
    private InputStream  contents;//附件内容
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getBelongToApp() {
		return belongToApp;
	}
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	public String getIsdocsave() {
		return isdocsave;
	}
	public void setIsdocsave(String isdocsave) {
		this.isdocsave = isdocsave;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getBelongToNode() {
		return belongToNode;
	}
	public void setBelongToNode(String belongToNode) {
		this.belongToNode = belongToNode;
	}
	public String getBelongToNodename() {
		return belongToNodename;
	}
	public void setBelongToNodename(String belongToNodename) {
		this.belongToNodename = belongToNodename;
	}
	public InputStream getContents() {
		return contents;
	}
	public void setContents(InputStream contents) {
		this.contents = contents;
	}
	
}
