/*
 * Manages file attachments of records: it lists them, downloads their content, and handles
 * uploads, replacements and deletions. Metadata rows live in the attachment table, and the file
 * body sits either in a database column or in a file under the application's attachment directory.
 * Each database method asks JDBCTool whether the application has its own database and stores the
 * chosen template in the inherited jt field. It releases jt in finally: close and null for an app
 * database, recycleJdbcTemplate otherwise. So these calls run one after another and never nest.
 * Queries go through queryForArray, whose header row plus string rows setBean turns into Attr
 * beans; upLoadFileNameByPunid is the request entry point that dispatches on stateType.
 */
package com.pelnetro.ucap.attachment;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.DialectUtils;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.Escape;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.word.WordUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 附件管理实现类.
 * 
 */
public class AttrManager extends ABaseManager {

	public AttrManager() {
	}

	/**
	 * Methods that find an application database overwrite jt and set it to null afterward, so a
	 * template passed here does not survive those calls.
	 */
	public AttrManager( JdbcTemplate jt ) {
		this.jt = jt;
	}

	/**
	 * 描述：根据父UNID获取附件列表,返回JSONArray类型数据.
	 * 
	 * @param type 附件类型："-1"代表获取所有类型附件
	 * 
	 * @param punid 父UNID
	 * 
	 * @param session 当前session
	 * 
	 * @return 返回JSONArray类型附件列表
	 */
	public JSONArray getAttrJSONArray( String type , String punid , Session session ) {
		// Passing null makes the four-argument form fall back to the application recorded in the
		// session's user style.
		return getAttrJSONArray( type , punid , session , null );
	}

	/**
	 * 描述：根据父UNID获取附件列表,返回JSONArray类型数据.
	 * 
	 * @param type 附件类型："-1"代表获取所有类型附件
	 * 
	 * @param punid 父UNID
	 * 
	 * @param session 当前session
	 * 
	 * @param appUnid 所属应用,为空时使用当前session中的应用
	 * 
	 * @return 返回JSONArray类型附件列表
	 */
	public JSONArray getAttrJSONArray( String type , String punid , Session session , String appUnid ) {

		// list is null both when nothing matches and when the query fails, because getAttrList
		// reports both cases the same way.
		List<Attr> list = getAttrList( type , punid , session , appUnid );
		return JSONArray.fromObject( list );
	}

	/**
	 * 描述：根据父UNID获取附件列表,返回List<Attr>类型数据.
	 * 
	 * @param type 附件类型："-1"代表获取所有类型附件
	 * 
	 * @param punid 父UNID
	 * 
	 * @param session 当前session
	 * 
	 * @return 返回List<Attr>类型附件列表
	 */
	public List<Attr> getAttrList( String type , String punid , Session session ) {
		return getAttrList( type , punid , session , null );
	}

	/**
	 * 描述：根据父UNID获取附件列表,返回List<Attr>类型数据.
	 * 
	 * @param type 附件类型："-1"代表获取所有类型附件
	 * 
	 * @param punid 父UNID
	 * 
	 * @param session 当前session
	 * 
	 * @param appUnid 所属应用,为空时使用当前session中的应用
	 * 
	 * @return 返回List<Attr>类型附件列表
	 */
	public List<Attr> getAttrList( String type , String punid , Session session , String appUnid ) {

		// Values are added to params in the same order as the ? markers are appended, since
		// queryForArray binds them by position.
		List<String> params = new ArrayList<String>();
		StringBuilder s = new StringBuilder();
		s
				.append( " SELECT attr_unid,attr_punid,attr_type,attr_file_name,attr_created,attr_caption,attr_size,attr_belong_to_app,attr_isdocsave,attr_creator,attr_belong_to_node,attr_belong_to_nodename FROM " )
				.append( Attr.TABLE_NAME ).append( " WHERE " ).append(
						"attr_punid" ).append( "=?" );
		params.add( punid );

		// Type "-1" means every type except '0', so rows of type '0' are never returned by this
		// method; any other value filters on that exact type.
		if ( !"-1".equals( type ) ) {
			s.append( " AND  attr_type=?" );
			params.add( type );
		} else {
			s.append( " AND  attr_type!='0'" );
		}

		// The session fallback needs a non-null session; if both the argument and the session
		// value are empty, no application filter is added at all.
		if ( StringUtils.isEmpty( appUnid ) ) {
			appUnid = session.getUserStyle().getAppPunid();
		}

		// 指定应用
		if ( StringUtils.isNotEmpty( appUnid ) ) {
			s.append( "  and  attr_belong_to_app=?" );
			params.add( appUnid );
		}

		// The connection source must be decided before the try so that finally releases jt the
		// same way it was obtained.
		boolean isHaveAppDB = JDBCTool.isHaveAppDB( appUnid );
		try {
			if ( isHaveAppDB ) {
				// 获取JdbcTemplate
				jt = JDBCTool.getRealAppDBTool( appUnid );// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}
			String[][] result = queryForArray( jt , s.toString() ,
					params.toArray( new String[params.size()] ) );
			// setBean returns null when only the header row came back, so an empty result and a
			// failed query both give null.
			return setBean( result , session , appUnid );
		} catch ( SQLException e ) {
			e.printStackTrace();
			return null;
		} finally {

			// Closing and clearing jt here keeps the shared field from holding an app-database
			// template into the next call.
			if ( isHaveAppDB ) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}

		}
	}

	/**
	 * 根据attr_unid获取文件流.
	 * 
	 * @param unid 文件id字符串
	 * @return 文件流
	 */
	private InputStream getAttrInputStream( String unid , Session session ,
			String appUnid ) {

		// Returns null when no row has this unid or when reading fails, and a one-space stream
		// when the row exists but its content column is null.
		InputStream is = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean isHaveAppDB = false;
		try {

			// Unlike getAttrByUnid, this fallback uses the application from the user style, not
			// session.getApp().
			if ( StringUtils.isEmpty( appUnid ) ) {
				appUnid = session.getUserStyle().getAppPunid();
			}
			// 如果应用已经建库，则从建库数据库获取JDBC连接；否则从默认数据库获取JDBC连接
			isHaveAppDB = JDBCTool.isHaveAppDB( appUnid );

			if ( isHaveAppDB ) {
				jt = JDBCTool.getRealAppDBTool( appUnid );// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}
			pst = jt
					.getConnection()
					.prepareStatement(
							"SELECT attr_contents  FROM "
									+ Attr.TABLE_NAME + " WHERE "
									+ Attr.PK_NAME + "=?" );
			pst.setString( 1 , unid );
			rs = pst.executeQuery();
			if ( rs.next() ) {

				// The whole blob is copied into memory because the result set, statement and
				// connection are all closed in finally before the stream is returned.
				InputStream dbIs = rs.getBinaryStream( 1 );
				if ( dbIs != null ) {
					is = new ByteArrayInputStream( IOUtils.toByteArray( dbIs ) );
				}
				// 附件内容为空时返回一个空白流
				if ( is == null ) {
					try {
						is = new ByteArrayInputStream( " ".getBytes( "utf-8" ) );
					} catch ( Exception e1 ) {
						e1.printStackTrace();
					}
				}
			}

		} catch ( SQLException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( pst != null ) {
					pst.close();
				}
			} catch ( SQLException e ) {
				e.printStackTrace();
			}
			// Released after the bytes are copied, so the returned ByteArrayInputStream does not
			// depend on the connection.
			if ( isHaveAppDB ) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}
		}
		return is;
	}

	/**
	 * 下载附件
	 * 
	 * @param unid 文件唯一ID
	 * @param session 登录当前session
	 * @param response HttpServletResponse对象
	 */
	public void downFileNameByUnid( String unid , Session session ,
			HttpServletResponse response ) {
		downFileNameByUnid( unid , session , response , null );
	}
	
	/**
	 * 下载附件
	 * 
	 * @param unid 文件唯一ID
	 * @param session 登录当前session
	 * @param response HttpServletResponse对象
	 * @param appUnid 所属应用
	 */
	public void downFileNameByUnid( String unid , Session session ,
			HttpServletResponse response , String appUnid ) {

		// Without an explicit application, the storage mode comes from the session's application;
		// otherwise it is read from the global application data under "app_attr_is_save_db".
		String isSaveDb = null;
		if ( StringUtils.isEmpty( appUnid ) ) {
			appUnid = session.getApp().getPunid();
			isSaveDb = session.getApp().getAttrIsSaveDb();
		} else {
			
			GlobalResource globalApp = GlobalUtils.getApp( session.getRequest() );

			// If the global resource is missing, isSaveDb stays null and the file is served from
			// the server path below.
			if ( globalApp != null ) {
				isSaveDb = globalApp.getData( appUnid , "app_attr_is_save_db" );
			}
		}

		// getAttrByUnid returns null both for an unknown unid and for a query failure; either way
		// nothing is written to the response.
		Attr attr = getAttrByUnid( unid , session , appUnid );
		if ( attr == null ) {
			return;
		}

		// The on-disk name swaps the base name for the unid and keeps the extension:
		// "D:\att\report.doc" with unid "abc" gives "D:\att" + FILESEQ + "abc.doc", and fileName
		// becomes "report.doc".
		String filePath = StringUtils.substringBeforeLast( attr.getFileName() ,
				"\\" )
				+ FileManager.FILESEQ + unid + "." + StringUtils.substringAfterLast( attr.getFileName() , "." );

		String fileName = StringUtils.substringAfterLast( attr.getFileName() , "\\" );

		// For a path with forward slashes, such as "/data/att/report.doc", the backslash split
		// left the whole string and fileName empty, so both are rebuilt on "/": "/data/att" +
		// FILESEQ + "abc.doc" and "report.doc".
		if ( filePath.indexOf( "/" ) > -1 ) {
			filePath = StringUtils.substringBeforeLast( attr.getFileName() ,
					"/" )
					+ FileManager.FILESEQ + unid + "." + StringUtils.substringAfterLast( attr.getFileName() , "." );
			fileName = StringUtils.substringAfterLast( attr.getFileName() ,
					"/" );
		}

		// 存于数据库
		if ( "1".equals( isSaveDb ) ) {

			// The content type is taken from a StreamFetcher built on the server path, which
			// carries the original extension.
			StreamFetcher sf = new StreamFetcher( filePath , "" );
			String fileType = sf.getStreamContentType();

			// A null stream means no row or a read error, and then the server file is sent instead
			// of the blob.
			InputStream is = getAttrInputStream( unid , session , appUnid );
			if ( is == null ) {
				FileManager.downFile( fileName , filePath , response ); // 数据库中无记录时从服务器文件下载
			} else {
				FileManager.downFile( fileName , fileType , is , response );
			}
		}

		// 存于服务器
		else {
			// A file without a "." has an empty extension here, so the path ends in the unid
			// followed by a bare dot.
			FileManager.downFile( fileName , filePath , response );
		}

	}

	/**
	 * 上传附件
	 * 
	 * @param request HttpServletRequest对象，里面包含各种需要的参数
	 * @return 附件unid
	 */
	public String upLoadFileNameByPunid( HttpServletRequest request ) {

		// 操作类型 1:上传 2：覆盖 3:删除（也支持一次性删除多个）
		String stateType = request.getParameter( "stateType" );
		// The session is read from the HTTP session attribute "session"; later fallbacks call it,
		// so it must be present.
		Session session = (Session) request.getSession().getAttribute(
				"session" );
		String caption = request.getParameter( "caption" );

		// A null caption becomes empty; the front end sends it escaped with "_" in place of "%",
		// which is reversed before Escape.unescape.
		if ( StringUtils.isEmpty( caption ) ) {
			caption = "";
		}

		// 前台编码后传入，需解码
		caption = Escape.unescape( caption.replaceAll( "_" , "%" ) );

		// 新上传的文件名
		String fileName = request.getParameter( "fileName" );

		// 父流程Unid
		String punid = request.getParameter( "punid" );
		// 附件类型
		String attrType = request.getParameter( "attrType" );
		// 实例unid
		String unid = request.getParameter( "unid" );

		// 所属应用
		String appUnid = request.getParameter( "appUnid" );

		// 附件创建人
		String creator = request.getParameter( "creator" );

		// 所属节点
		String belongToNode = request.getParameter( "belongToNode" );

		// 所属节点名称
		String belongToNodeName = request.getParameter( "belongToNodeName" );

		// 是否转为mht
		String isMht = request.getParameter( "isMht" );

		// This is the length of the whole request body, or -1 when unknown, and it is stored as
		// the attachment size and later parsed as the blob stream length.
		int size = request.getContentLength(); // 获取文件大小

		// The appUnid parameter selects the application when AppManager finds it; a null result or
		// a ManageException falls back to the session's application.
		AppManager ap = new AppManager();
		App app = null;
		try {
			app = ap.doFinByUnid( appUnid );
			if ( app == null ) {
				app = session.getApp();
			}

		} catch ( ManageException e ) {
			e.printStackTrace();
			app = session.getApp();
		}

		// 文件是否保存数据库
		String isSaveDb = app.getAttrIsSaveDb();

		// 获取存放文件的路径（服务器路径）
		String path = app.getAttrPath();
		// An application without an attachment path uses a "path" folder under WEB-INF, and the
		// directory is created if missing.
		if ( path == null ) {
			path = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() + File.separator + "path";
		}
		File attrDiv = new File( path );
		if ( !attrDiv.exists() ) {
			attrDiv.mkdirs();
		}

		// 获取实际路径
		if ( fileName != null ) {
			// getName keeps only the last path segment, so client-side directories are dropped; a
			// missing fileName parameter becomes the literal text "null" when concatenated below.
			fileName = new File( fileName ).getName();
		}
		// For example, path "/data/att" and name "a.doc" give "/data/att" + FILESEQ + "a.doc"; an
		// empty path falls back to the WEB-INF directory.
		fileName = ( StringUtils.isEmpty( path ) ? com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() : path ) + FileManager.FILESEQ
				+ fileName;

		// 1、stateType==1 表示上传 2、stateType==2 表示替换 3、stateType==3 表示删除
		// 生成Attr对象
		Attr attr = null;

		// 1、新增附件
		if ( "1".equals( stateType ) ) {

			// New attachment: every metadata field comes from the request, and created is stamped
			// with the current time.
			attr = new Attr();
			attr.setCaption( caption );
			attr.setCreated( DateTime.getNowDateTime() );
			attr.setFileName( fileName );
			attr.setPunid( punid );
			attr.setSize( size + "" );
			attr.setType( attrType );
			attr.setBelongToApp( appUnid );
			attr.setCreator( creator );
			attr.setBelongToNode( belongToNode );
			attr.setBelongToNodename( belongToNodeName );
			// Only the request stream is attached here; it is read later, when doInsertByBlob
			// binds it as the blob.
			if ( "1".equals( isSaveDb ) ) {
				try {
					attr.setContents( request.getInputStream() );
				} catch ( IOException e1 ) {
					e1.printStackTrace();
				}
			}

			// 新增附件
			if ( StringUtils.isEmpty( unid ) ) {
				// A caller may supply the unid, so one is generated only when none was given.
				unid = new UNIDGenerate().getUnid();
			}
			attr.setUnid( unid );
		} else if ( "2".equals( stateType ) ) {
			// Replacing needs an existing record, so an empty unid or an unknown attachment
			// returns an empty string without writing anything.
			if ( StringUtils.isEmpty( unid ) ) { // 判断unid是否为空
				System.out.println( "unid不能为空！" );
				return "";
			}

			// 根据unid获取Attr对象 2、覆盖附件
			attr = getAttrByUnid( unid , session , appUnid );
			if ( attr == null ) {
				return "";
			}
			if ( "1".equals( isSaveDb ) ) { // 保存数据库
				try {
					attr.setContents( request.getInputStream() );
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
			// The size always takes the new request length, while the caption is kept unless a
			// non-empty one was sent.
			attr.setSize( size + "" );
			if ( StringUtils.isNotEmpty( caption ) ) {
				attr.setCaption( caption );
			}

		} else if ( "3".equals( stateType ) ) { // 3、删除附件(unid可以是多个附件以“,”分割)

			// Deletion accepts a comma-separated list; String.split drops trailing empty entries,
			// so "a,b," yields "a" and "b", and inner empty entries are skipped below.
			String[] attrUnids = unid.split( "," );
			for ( int i = 0 ; i < attrUnids.length ; i++ ) {
				unid = attrUnids[i];
				if ( StringUtils.isNotEmpty( unid ) ) {
					// 获取attr对象，供附件删除使用
					attr = getAttrByUnid( unid , session , appUnid );
					if ( attr == null ) {
						continue;
					}
					// Same unid-plus-extension path as the download builds, with the "/" variant
					// for forward-slash paths.
					String filePath = StringUtils.substringBeforeLast(
							attr.getFileName() , "\\" )
							+ FileManager.FILESEQ
							+ unid
							+ "."
							+ StringUtils.substringAfterLast(
									attr.getFileName() , "." );

					if ( filePath.indexOf( "/" ) > -1 ) {
						filePath = StringUtils.substringBeforeLast( attr.getFileName() , "/" )
								+ FileManager.FILESEQ + unid + "." + StringUtils.substringAfterLast( attr.getFileName() , "." );
					}

					File file = new File( filePath ); // 从真实路径删除文件
					if ( file.exists() ) {
						file.delete();
					}

					// The file is removed first and the metadata row after it, for each unid that
					// still has a record.
					doDeleteAttr( unid , session , appUnid ); // 从表单删除附件信息
				}
			}
			// Returns the last entry of the split list, whether or not a record was found for it.
			return unid;
		}

		// 把附件保存到数据库或者服务器
		boolean saved = true;
		// For any stateType other than 1 or 2, attr is null, so no record is written, and unid is
		// returned as received.
		if ( "1".equals( isSaveDb ) ) { // 保存数据库
			if ( "1".equals( stateType ) ) {
				saved = doInsertAttrBlob( attr , session , appUnid );
			} else if ( "2".equals( stateType ) ) {
				saved = doUpdateAttrBlob( attr , session , appUnid );
			}

		}

		// 保存到服务器
		else {

			// saved only becomes false when a record write reports failure; if updateFile returns
			// false, the record write is skipped and unid is still returned.
			boolean result = FileManager.updateFile( fileName , request );
			if ( result ) {

				if ( "1".equals( stateType ) ) {
					saved = doInsertAttr( attr , session , appUnid );
				} else if ( "2".equals( stateType ) ) {
					saved = doUpdateAttr( attr , session , appUnid );
				}

				// The Word-to-MHT conversion runs only for server-stored files, after the file has
				// been written.
				if ( "1".equals( isMht ) ) {
					WordUtils.changeToMht( fileName , "" );

				}
			}
		}

		// 返回附件unid，附件信息保存失败时返回空串
		return saved ? unid : "";
	}

	/**
	 * 新增附件列表
	 * 
	 * @param listAttr
	 *            附件列表
	 * @param session
	 * @return true 成功；false 失败
	 * @throws ManageException
	 */
	public boolean doInsertByList(List<Attr> listAttr, Session session)
			throws ManageException {
		return doInsertByList(listAttr, session, null);
	}

	/**
	 * 新增附件列表
	 * 
	 * @param listAttr
	 *            附件列表
	 * @param session
	 * @param appUnid
	 *            所属应用
	 * @return true 成功；false 失败
	 * @throws ManageException
	 */
	public boolean doInsertByList( List<Attr> listAttr , Session session ,
			String appUnid ) throws ManageException {

		// An empty or null list returns false without opening a connection.
		if ( listAttr == null || listAttr.size() == 0 ) {
			return false;
		}

		// The session fallback needs a non-null session when appUnid is empty.
		if ( StringUtils.isEmpty( appUnid ) ) {
			appUnid = session.getUserStyle().getAppPunid();
		}

		List<String> listSql = new ArrayList<String>();

		// Each bean is changed in place: its created time and application are overwritten, and a
		// unid is generated only if missing, so callers see the values that were inserted.
		for ( Attr attr : listAttr ) { // 循环处理列表中的每行数据
			attr.setCreated( DateTime.getNowDateTime() );
			attr.setBelongToApp( appUnid );

			if ( StringUtils.isEmpty( attr.getUnid() ) ) {
				attr.setUnid( new UNIDGenerate().getUnid() );
			}

			JSONObject json = JSONObject.fromObject( attr );
			// The statements are plain SQL text built by BeanManager from the bean's JSON form,
			// not prepared with parameters.
			listSql.add( BeanManager.getInsertSql( json , Attr.FIELD_PREFIX , Attr.TABLE_NAME , "" ) );
		}

		boolean isHaveAppDB = JDBCTool.isHaveAppDB( appUnid );
		try {
			if ( isHaveAppDB ) {
				// 获取JdbcTemplate
				jt = JDBCTool.getRealAppDBTool( appUnid );// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}

			// 提交记录中含有“\”时需要特殊处理
			DialectUtils dialectUtil = new DialectUtils();
			// DialectUtils rewrites the statements for backslashes according to the database
			// behind jt, so this must run after jt is obtained.
			listSql = dialectUtil.getSaveBackslashSQL( jt , listSql );

			// Auto-commit is switched off so the whole batch commits or rolls back as one
			// transaction.
			jt.setAutoCommit( false ); // 取消自动提交
			jt.batchUpdate( listSql );
			jt.commit(); // 提交
		} catch ( SQLException e ) {
			// After rollback, the exception message carries all statements of the batch.
			jt.rollback();
			throw new ManageException( "执行失败，语句sql：" + listSql.toString() , e );
		} finally {

			if ( isHaveAppDB ) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}
		}

		return true;
	}

	/**
	 * 新增附件列表
	 * 
	 * @param listAttr
	 *            附件列表
	 * @param session
	 * @param appUnid
	 *            所属应用
	 * @return true 成功；false 失败
	 * @throws ManageException
	 */
	public boolean doInsertByBlob( List<Attr> listAttr , Session session ,
			String appUnid ) throws ManageException {

		// Same empty-list rule as doInsertByList.
		if ( listAttr == null || listAttr.size() == 0 ) {
			return false;
		}

		String sql = null; // sql语句
		// The blob is always bound at index 1, so the contents placeholder must be the first
		// parameter in each generated statement.
		int i = 1; // blob字段序号

		String sessionAppPunid = "";
		// A null session is allowed when appUnid is given; with both missing, the application
		// identifier stays null or empty.
		if ( session == null || ( StringUtils.isNotEmpty( appUnid ) ) ) {
			sessionAppPunid = appUnid;
		} else {
			sessionAppPunid = session.getUserStyle().getAppPunid();
		}

		boolean isHaveAppDB = JDBCTool.isHaveAppDB( sessionAppPunid );
		try {
			if ( isHaveAppDB ) {
				// 获取JdbcTemplate
				jt = JDBCTool.getRealAppDBTool( sessionAppPunid );// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}
			
			// All rows are inserted in one transaction committed after the loop, so one failing
			// row rolls back the rows inserted before it.
			jt.setAutoCommit( false ); // 取消自动提交
			for ( Attr attr : listAttr ) { // 循环处理列表中的每行数据
				attr.setCreated( DateTime.getNowDateTime() );
				attr.setBelongToApp( sessionAppPunid );

				if ( StringUtils.isEmpty( attr.getUnid() ) ) {

					attr.setUnid( new UNIDGenerate().getUnid() );
				}

				JSONObject json = JSONObject.fromObject( attr );
				// The "?" value stands in for the contents column, so the generated SQL carries a
				// marker that setBinaryStream fills.
				json.put( "contents" , "?" );
				sql = BeanManager.getInsertSql( json , Attr.FIELD_PREFIX ,
						Attr.TABLE_NAME , "" , "contents" );
				// 提交记录中含有“\”时需要特殊处理
				DialectUtils dialectUtil = new DialectUtils();
				sql = dialectUtil.getSaveBackslashSQL( jt , sql );
				jt.prepareStatement( sql );
				// The size must hold decimal digits, because it is parsed to give the stream
				// length; the upload path stores the request content length there.
				jt.setBinaryStream( i , attr.getContents() ,
						Integer.parseInt( attr.getSize() ) ); // 从第1个开始
				// 执行单条记录的insert语句
				jt.executeUpdate();

			}

			jt.commit(); // 提交
		} catch ( SQLException e ) {
			// Only the statement that was being built when the failure happened is reported in the
			// message.
			jt.rollback();
			throw new ManageException( "执行失败，语句sql：" + sql , e );
		} finally {

			if ( isHaveAppDB ) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}
		}
		return true;
	}

	/**
	 * 更新附件列表
	 * 
	 * @param listAttr
	 *            附件列表
	 * @param session
	 * @param appUnid
	 *            所属应用
	 * @return true 成功；false 失败
	 * @throws ManageException
	 */
	public boolean doUpdateByBlob( List<Attr> listAttr , Session session ,
			String appUnid ) throws ManageException {

		if ( listAttr == null || listAttr.size() == 0 ) {
			return false;
		}

		String sql = null; // sql语句
		int i = 1; // blob值位序

		String sessionAppPunid = "";
		// Same application choice as doInsertByBlob: an explicit appUnid, or a missing session,
		// takes precedence over the user style.
		if ( session == null || ( StringUtils.isNotEmpty( appUnid ) ) ) {
			sessionAppPunid = appUnid;
		} else {
			sessionAppPunid = session.getUserStyle().getAppPunid();
		}

		boolean isHaveAppDB = JDBCTool.isHaveAppDB( sessionAppPunid );
		try {
			if ( isHaveAppDB ) {
				// 获取JdbcTemplate
				jt = JDBCTool.getRealAppDBTool( sessionAppPunid );// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}

			jt.setAutoCommit( false ); // 取消自动提交

			for ( Attr attr : listAttr ) { // 循环处理列表中的每行数据
				JSONObject json = JSONObject.fromObject( attr );
				json.put( "contents" , "?" );
				// creator is dropped because beans read through setBean hold the creator's display
				// name, which would otherwise overwrite the stored creator id.
				json.remove( "creator" );

				// Each update targets the row whose primary key equals the bean's unid, with
				// contents bound as a blob like the insert.
				sql = BeanManager.getUpdateSql( json , Attr.FIELD_PREFIX ,
						Attr.TABLE_NAME , Attr.PK_NAME , attr.getUnid() , "" ,
						"contents" );

				// 提交记录中含有“\”时需要特殊处理
				DialectUtils dialectUtil = new DialectUtils();
				sql = dialectUtil.getSaveBackslashSQL( jt , sql );
				jt.prepareStatement( sql );
				// The stream is bound at index 1 for every row, so the contents marker must come
				// first in the generated update.
				jt.setBinaryStream( i , attr.getContents() ,
						Integer.parseInt( attr.getSize() ) ); // 从第1个开始
				// 执行update语句
				jt.executeUpdate();
			}

			jt.commit(); // 提交
		} catch ( SQLException e ) {
			jt.rollback();
			throw new ManageException( "执行失败，语句sql：" + sql , e );
		} finally {

			if ( isHaveAppDB ) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}
		}

		return true;

	}

	/**
	 * 根据unid获取附件信息
	 * 
	 * @param unid 附件唯一ID
	 * @param session 登录session信息
	 * @param appUnid 所属应用
	 * @return Attr对象
	 */
	private Attr getAttrByUnid( String unid , Session session , String appUnid ) {

		// 组织查询sql
		StringBuilder s = new StringBuilder();
		s
				.append( " SELECT attr_unid,attr_punid,attr_type,attr_file_name,attr_created,attr_caption,attr_size,attr_belong_to_app,attr_isdocsave,attr_creator,attr_belong_to_node,attr_belong_to_nodename FROM " )
				.append( Attr.TABLE_NAME ).append(
						" WHERE " ).append( Attr.PK_NAME ).append( "=?" );

		// Falls back to session.getApp(), so a session with an application is required when
		// appUnid is empty.
		if ( StringUtils.isEmpty( appUnid ) ) {
			appUnid = session.getApp().getPunid();
		}

		boolean isHaveAppDB = JDBCTool.isHaveAppDB( appUnid );

		try {
			if ( isHaveAppDB ) {
				// 获取JdbcTemplate
				jt = JDBCTool.getRealAppDBTool( appUnid );// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}

			// The unid is the single bound parameter, matched against the primary key column.
			String[][] result = queryForArray( jt , s.toString() , unid );

			// 将结果集转换为JavaBean -- Attribute属性
			List<Attr> list = setBean( result , session , appUnid );

			// Only the first row is used; when none is found, the SQL is printed and null is
			// returned.
			if ( list != null && list.size() > 0 ) {
				return list.get( 0 );
			} else {
				System.out.println( "相关的SQL：" + s.toString() );
			}

		} catch ( SQLException e ) {
			System.out.println( "相关的SQL：" + s.toString() );
			e.printStackTrace();

		} finally {

			if ( isHaveAppDB ) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}

		}
		return null;
	}

	/**
	 * 执行带参数的查询，返回二维数组（第一行为列名）.
	 */
	private String[][] queryForArray( JdbcTemplate template , String sql ,
			String... params ) throws SQLException {
		// Rows are returned as text, with row 0 holding lowercased column labels so that setBean
		// can find columns by name.
		PreparedStatement pst = template.getConnection().prepareStatement( sql );
		ResultSet rs = null;
		try {
			for ( int i = 0 ; i < params.length ; i++ ) {
				pst.setString( i + 1 , params[i] );
			}
			rs = pst.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int columnCount = meta.getColumnCount();
			List<String[]> rows = new ArrayList<String[]>();
			String[] columnNames = new String[columnCount];
			for ( int i = 1 ; i <= columnCount ; i++ ) {
				// Lowercasing lets lookups by names such as "attr_unid" work whatever case the
				// database reports labels in.
				columnNames[i - 1] = meta.getColumnLabel( i ).toLowerCase();
			}
			rows.add( columnNames );
			while ( rs.next() ) {
				String[] row = new String[columnCount];
				for ( int i = 1 ; i <= columnCount ; i++ ) {
					String value = rs.getString( i );
					// SQL NULL becomes an empty string, so callers never see null cells; for one
					// matching row the result has two rows, the header and the data.
					row[i - 1] = value == null ? "" : value;
				}
				rows.add( row );
			}
			// The statement and result set are closed here, but the connection stays with the
			// template for the caller to release.
			return rows.toArray( new String[rows.size()][] );
		} finally {
			if ( rs != null ) {
				rs.close();
			}
			pst.close();
		}
	}

	/**
	 * 将结果集转换为List<Attr>.
	 * 
	 * @param rs 二维数组
	 * @param session 当前用户session
	 * @param appUnid 所属应用
	 * @return List<Attr>对象
	 */
	private List<Attr> setBean(String[][] rs, Session session,
			String appUnid) {
		// Fewer than two rows means only the header came back, which gives null rather than an
		// empty list.
		if (rs == null || rs.length < 2) {
			return null;
		}
		List<Attr> list = new ArrayList<Attr>();
		int rowCount = rs.length;

		// 列名数组
		final String[] columnNames = rs[0];
		// 取出每个字段在数据当中的位置
		final int attr_unid = ArrayUtils
				.indexOf(columnNames, "attr_unid"); // 当前记录的唯一id
		// ArrayUtils.indexOf gives -1 for a missing name, so every column read in the loop must be
		// in the callers' SELECT lists; attr_contents is never selected and its index is not read.
		final int attr_caption = ArrayUtils.indexOf(columnNames,
				"attr_caption"); // 标题
		final int attr_created = ArrayUtils.indexOf(columnNames,
				"attr_created"); // 创建日期
		final int attr_file_name = ArrayUtils.indexOf(columnNames,
				"attr_file_name"); // 文件名
		final int attr_punid = ArrayUtils.indexOf(columnNames,
				"attr_punid"); // 父实例唯一id
		final int attr_size = ArrayUtils
				.indexOf(columnNames, "attr_size"); // 文件大小
		final int attr_type = ArrayUtils
				.indexOf(columnNames, "attr_type"); // 附件类型
		final int attr_belong_to_app = ArrayUtils.indexOf(columnNames,
				"attr_belong_to_app"); // 所属应用
		final int attr_contents = ArrayUtils.indexOf(columnNames,
				"attr_contents"); // 附件内容
		final int attr_creator = ArrayUtils.indexOf(columnNames,
				"attr_creator"); // 创建人

		final int attr_belong_to_node = ArrayUtils.indexOf(columnNames,
				"attr_belong_to_node"); // 所属节点
		final int attr_belong_to_nodename = ArrayUtils.indexOf(columnNames,
				"attr_belong_to_nodename"); // 所属节点名称

		String attrPath = "";

		// With a null session, attrPath stays empty and fileName is the stored name alone;
		// otherwise the application's attachment directory is looked up.
		if (session != null) {
			if (StringUtils.isNotEmpty(appUnid)) {

				GlobalResource globalApp = GlobalUtils.getApp(session
						.getRequest());

				if (globalApp != null) {
					attrPath = globalApp.getData(appUnid, "app_attr_path");
				}

			} else {
				attrPath = session.getApp().getAttrPath();
			}

			if (StringUtils.isNotEmpty(attrPath)) {
				// 附件根目录不存在时，创建一份
				File attrPathFile = new File(attrPath);
				if (!attrPathFile.exists()) {
					attrPathFile.mkdirs();
				}

				attrPath = attrPath + FileManager.FILESEQ;
			} else {
				// An application without an attachment path uses WEB-INF + FILESEQ + "lwupload" +
				// FILESEQ as the prefix.
				attrPath = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() + FileManager.FILESEQ + "lwupload" + FileManager.FILESEQ;
			}
		}

		for (int i = 1; i < rowCount; i++) {
			Attr attr = new Attr();

			attr.setCaption(rs[i][attr_caption]); // 标题
			attr.setCreated(rs[i][attr_created]); // 创建日期
			// The full path is built here, which is why download and delete can derive the on-disk
			// location from fileName alone.
			attr.setFileName( attrPath + rs[i][attr_file_name] );
			// 文件名
			attr.setPunid(rs[i][attr_punid]); // 父实例唯一id
			attr.setSize(rs[i][attr_size]); // 文件大小
			attr.setType(rs[i][attr_type]); // 附件类型
			attr.setUnid(rs[i][attr_unid]);
			attr.setBelongToApp(rs[i][attr_belong_to_app]); // 所属应用

			String creator = "";
			// The stored creator id is replaced by the user's display name from the "user"
			// resource cache; an unknown id or a cache error leaves it empty.
			if (StringUtils.isNotEmpty(rs[i][attr_creator])) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache;
				try {
					cache = rc.getResourceCache("user");
					User user = (User) cache.getResource(rs[i][attr_creator]);
					if (user != null) {
						creator = user.getDisplayName();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			attr.setCreator(creator); // 创建人
			attr.setBelongToNode(rs[i][attr_belong_to_node]); // 所属节点
			attr.setBelongToNodename(rs[i][attr_belong_to_nodename]); // 所属节点名称

			list.add(attr);
		}

		return list;
	}

	/**
	 * 新增附件
	 * 
	 * @param attr 附件对象
	 * @param session 当前用户session
	 * @param appUnid 所属应用
	 * @return true 成功；false 失败
	 */
	private boolean doInsertAttr(Attr attr, Session session, String appUnid) {
		BeanManager bm = new BeanManager();
		// The full path set by setBean or the upload is passed through FileManager.getFileName
		// before the row is written.
		attr.setFileName(FileManager.getFileName(attr.getFileName()));
		JSONObject json = JSONObject.fromObject(attr);
		try {
			// A ManageException is printed and reported as false, which makes the upload return an
			// empty string.
			return bm.doInsert(json, Attr.FIELD_PREFIX, Attr.TABLE_NAME, "",
					session, appUnid);
		} catch (ManageException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 新增附件(存于数据库)
	 * 
	 * @param attr 附件对象
	 * @param session 当前用户session
	 * @param appUnid 所属应用
	 * @return true 成功；false 失败
	 */
	private boolean doInsertAttrBlob(Attr attr, Session session, String appUnid) {
		@SuppressWarnings("unused")
		BeanManager bm = new BeanManager();
		// The file name is reduced the same way as for a server-stored attachment; the single bean
		// is then wrapped in a list for the blob insert.
		attr.setFileName(FileManager.getFileName(attr.getFileName()));
		try {
			List<Attr> listAttr = new ArrayList<Attr>();
			listAttr.add(attr);
			return doInsertByBlob(listAttr, session, appUnid);
		} catch (ManageException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 更新附件
	 * 
	 * @param attr 附件对象
	 * @param session 当前用户session
	 * @param appUnid 所属应用
	 * @return true 成功；false 失败
	 */
	private boolean doUpdateAttr( Attr attr , Session session , String appUnid ) {

		BeanManager bm = new BeanManager();
		attr.setFileName( FileManager.getFileName( attr.getFileName() ) );
		JSONObject json = JSONObject.fromObject( attr );
		// creator is removed so the display name loaded by getAttrByUnid does not replace the
		// stored creator id.
		json.remove( "creator" );

		try {
			return bm.doUpdate( json , Attr.FIELD_PREFIX , Attr.TABLE_NAME ,
					Attr.PK_NAME , attr.getUnid() , "" , session , appUnid );
		} catch ( ManageException e ) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 更新附件(字段contents中存放附件内容)
	 * 
	 * @param attr
	 *            附件对象
	 * @param session
	 *            当前用户session
	 * @param appUnid
	 *            所属应用
	 * @return true 成功；false 失败
	 */
	private boolean doUpdateAttrBlob( Attr attr , Session session ,
			String appUnid ) {

		@SuppressWarnings("unused")
		BeanManager bm = new BeanManager();

		// Wrapping the one bean lets it share doUpdateByBlob's transaction handling.
		attr.setFileName( FileManager.getFileName( attr.getFileName() ) );

		try {
			List<Attr> listAttr = new ArrayList<Attr>();
			listAttr.add( attr );

			return doUpdateByBlob( listAttr , session , appUnid );
		} catch ( ManageException e ) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 删除附件
	 * 
	 * @param attrUnid
	 *            附件唯一ID
	 * @param session
	 *            当前用户session
	 * @param appUnid
	 *            所属应用
	 * @return true 成功；false 失败
	 */
	private boolean doDeleteAttr( String attrUnid , Session session ,
			String appUnid ) {
		BeanManager bm = new BeanManager();

		try {
			// Returns false both when BeanManager reports failure and when it throws.
			return bm.doDeleteAttr( Attr.TABLE_NAME , Attr.PK_NAME , attrUnid ,
					session , appUnid );
		} catch ( ManageException e ) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * 保存文档之后，把临时附件转为正式附件.
	 * 
	 * @param jArray
	 *            待编辑文档json数组
	 * @param session
	 *            当前用户session
	 */
	public void setDocSave( JSONArray jArray , Session session ) {
		// Each array element is an object whose unid is the parent id of the attachments to mark.
		if ( jArray == null ) {
			return;
		}

		String unid = "";
		String fformUnid = "";
		String funid = "";

		for ( Object element : jArray ) { // 循环附件 JSONArray
			List<Attr> listAttr = new ArrayList<Attr>();

			JSONObject jObject = (JSONObject) element;
			unid = "";
			fformUnid = "";
			funid = "";
			// A missing key makes getString throw, which the empty catch absorbs; that key and
			// every key read after it keep their empty defaults.
			try {
				unid = jObject.getString( "unid" );
				fformUnid = jObject.getString( "fformUnid" );
				funid = jObject.getString( "funid" );
			} catch ( Exception e ) {
			}

			// Elements that carry both fformUnid and funid are skipped, as are elements without a
			// unid.
			if ( !StringUtils.isEmpty( fformUnid )
					&& !StringUtils.isEmpty( funid ) ) {
				continue;
			}

			if ( !StringUtils.isNotEmpty( unid ) ) {
				continue;
			}

			// Only attachments of this parent still flagged '0' are set to '1', so repeating the
			// call changes nothing further.
			String updateSql = "UPDATE ucap_attr"
					+ " SET attr_isdocsave"
					+ "='1'  WHERE attr_punid=?"
					+ " AND attr_isdocsave='0'";

			// This update always goes to the platform database, even for applications that have
			// their own database.
			JdbcTemplate platformJt = JDBCTool.getPlatformDBTool();
            platformJt.open();

            // Each element gets its own connection and transaction, so a failure rolls back that
            // element only and the loop goes on.
            platformJt.setAutoCommit( false );
            try {
                PreparedStatement pst = platformJt.getConnection().prepareStatement( updateSql );
                try {
                    pst.setString( 1 , unid );
                    pst.executeUpdate();
                } finally {
                    pst.close();
                }
                platformJt.commit();

            } catch ( SQLException e ) {
                platformJt.rollback();
                e.printStackTrace();
            }finally{
                platformJt.close();
            }
		}
	}

	/**
	 * 根据流程实例，删除相关的附件信息
	 * 
	 * @param docUnid
	 *            流程唯一ID
	 * @param session
	 *            当前用户session
	 */
	public void deleteAttr(String docUnid, Session session) {
		String unid = "";
		// Without an application in the session, nothing is deleted.
		App app = session.getApp();
		if (app == null) {
			return;
		}
		// The application's unid is used here, whereas getAttrByUnid falls back to its punid.
		List<Attr> attrList = getAttrByPUnid(docUnid, session, app.getUnid());
		if (attrList == null) {
			return;
		}
		for (int i = 0; i < attrList.size(); i++) {
			Attr attr = attrList.get(i);
			if (attr != null) {
				unid = attr.getUnid();

				// Same unid-plus-extension path as the download builds, so the file removed is the
				// one that would have been served.
				String filePath = StringUtils.substringBeforeLast(attr
						.getFileName(), "\\")
						+ FileManager.FILESEQ + unid + "."
						+ StringUtils.substringAfterLast(attr.getFileName(), ".");

				if (filePath.indexOf("/") > -1) {
					filePath = StringUtils.substringBeforeLast(attr.getFileName(), "/")
							+ FileManager.FILESEQ + unid + "."
							+ StringUtils.substringAfterLast(attr.getFileName(), ".");
				}

				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}

				// The metadata row is deleted even when no file existed on disk.
				doDeleteAttr(unid, session, app.getUnid());
			}
		}
	}

	/**
	 * 获取某流程下的附件列表
	 * 
	 * @param punid
	 *            流程唯一ID
	 * @param session
	 *            当前用户session
	 * @param appUnid
	 *            当前用户所属应用
	 * @return 附件列表
	 */
	public List<Attr> getAttrByPUnid(String punid, Session session,
			String appUnid) {
		// 组织查询sql
		StringBuilder s = new StringBuilder();
		// Unlike getAttrList, no type or application filter is applied, so every attachment of the
		// parent is returned, type '0' included.
		s.append(
				"SELECT attr_unid,attr_punid,attr_type,attr_file_name,attr_created,attr_caption,attr_size,attr_belong_to_app,attr_isdocsave,attr_creator,attr_belong_to_node,attr_belong_to_nodename FROM ")
				.append(Attr.TABLE_NAME).append(" WHERE ").append(
						"attr_punid=?");

		// The appUnid argument is used as given, with no session fallback, to choose the
		// connection.
		boolean isHaveAppDB = JDBCTool.isHaveAppDB(appUnid);

		try {
			if (isHaveAppDB) {
				// 获取JdbcTemplate
				jt = JDBCTool.getRealAppDBTool(appUnid);// 实际数据库JdbcTemplate
				jt.open();
			} else {
				initJdbcTemplate();
			}

			String[][] result = queryForArray(jt, s.toString(), punid);

			// 将结果集转换为JavaBean -- Attribute属性
			List<Attr> list = setBean(result, session, appUnid);

			// An empty result gives null rather than an empty list, which deleteAttr checks for.
			if (list != null && list.size() > 0) {
				return list;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			if (isHaveAppDB) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}

		}
		// Reached on no rows and on SQLException alike, after finally has released jt.
		return null;
	}
}
