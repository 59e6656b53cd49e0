/*
 * Sends and receives SMS through a list of APIClient connections to the server whose address is
 * stored under the sms_server_ip environment parameter. init(Map) fills the shared list with
 * API_COUNT clients. Each send picks a client from that list by unid, re-initialises it and
 * retries once on a non-zero code, then calls release, which closes every client and drops the
 * list. So init must run again before the next send or receive. The String[] group send does the
 * work for the other group overloads, and the four-argument send delegates to the three-argument
 * one.
 */
package com.pelnetro.ucap.im.sms;

import com.jasson.im.api.APIClient;
import com.jasson.im.api.MOItem;
import com.pelnetro.ucap.platform.cache.envirparam.EnvirParam;
import com.pelnetro.ucap.platform.cache.envirparam.EnvirParamManager;
import com.pelnetro.ucap.resource.ManageException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * <ul>
 * <li>短信发送具体实现类</li>
 * </ul>
 */
public class MobileSms implements ISms {

	
	/**
	 * 日志
	 */
	private static Logger log = Logger.getLogger(MobileSms.class);
	/**
	 * 短信服务器参数地址
	 */
	public static final String SMS_SERVER_IP = "sms_server_ip";
	
	/**
	 * 短信发送对象集合
	 */
	private List<APIClient> list = null;
	
	/**
	 * 短信对象数量
	 */
	public static final int API_COUNT = 1; 
	
	/**
	 * APIClient
	 */
	private APIClient apiClient = null;
	
	public MobileSms() {
	}

	public boolean send(String recvPhone, String content, String unid) {
		boolean b = false;
		int result = 0;
		if (StringUtils.isEmpty(recvPhone) ){
			log.error("接收人员的电话号码为空，无法进行发送！电话号码：“" + recvPhone + "”");
			return false;
		}
		// Only the text before the first comma is dialled, so "a,b" sends to "a". unid is parsed
		// as a long, so it must be numeric; unlike groupSend, a blank unid isn't defaulted here.
		recvPhone = recvPhone.split(",")[0];
		
		apiClient = this.getApiClient(Long.parseLong(unid));
		result = apiClient.sendSM(recvPhone,content,Long.parseLong(unid));
		// Any non-zero code re-initialises the same client once, using the credentials of the
		// client chosen for unid, and retries once. The retry's code is the one reported.
		if (result != 0) {
			int initResult = this.init(apiClient, Long.parseLong(unid));
			if (initResult == 0) {
				result = apiClient.sendSM(recvPhone,content,Long.parseLong(unid));
			}
		}
		// Releasing here closes all clients and nulls the list, not just the client that was used.
		this.release();
		if (result == 0) {
			b = true;
		} else if (result == -9) {
			log.error("未初始化!");
		} else if (result == -1) {
			log.error("数据库连接失败!");
		} else if (result == -6) {
			log.error("参数错误");
		} else if (result == -8) {
			log.error("消息内容太长");
		} else if (result == -3) {
			log.error("数据库插入错误");
		} else {
			System.out.println("...出现其他错误...");
		}
		return b;
	}

	public boolean send(String recvPhone, String content, String sendTime,
			String unid) {
		boolean b =true;
		// The send time is not passed on; both branches send immediately.
		if(sendTime != null && !sendTime.equals("") && !sendTime.trim().equals("")){
			b = this.send(recvPhone, content, unid);
		}else{		
			b = this.send(recvPhone, content, unid);
		}
		return b;
	}

	public int[] groupSend(String[] revPhones, String content, String sendTime,String unid) {
		return this.groupSend(revPhones, content, unid);
	}
	
	public int[] groupSend(String[] revPhones, String content,String unid) {
		if(revPhones == null) {
			return null;
		}
		int[] sendResult = null;
		int result = 0;
		//为null,则默认为第一个初始化对象进行短信发送
		if(unid == null || "".equals(unid.trim()) ) {
			unid = "1";
		}
		
		apiClient = this.getApiClient(Long.parseLong(unid));
		result = apiClient.sendSM(revPhones, content,Long.parseLong(unid));
		if (result != 0) {
			int initResult = this.init(apiClient, Long.parseLong(unid));
			if (initResult == 0) {
				result = apiClient.sendSM(revPhones, content,Long.parseLong(unid));
			}
		}
		this.release();
		
		// On success every recipient gets code 0. On any failure the whole result is null, so
		// outcomes aren't told apart per recipient.
		if (result == 0) {
			sendResult = new int[revPhones.length];
		} else if (result == -9) {
			log.error("未初始化");
		} else if (result == -1) {
			log.error("数据库连接失败");
		} else if (result == -6) {
			String err = "参数错误!消息内容：" + content;
			err += "\n唯一标识：" + unid;
			err += "接收号码：";
			for (int i = 0; i < revPhones.length; i++) {
				if(i == 0)
					err += revPhones[i];
				else
					err += "," + revPhones[i];
			}
			log.error( err );
		} else if (result == -8) {
			log.error("消息内容太长");
		} else if (result == -3) {
			log.error("数据库插入错误");
		} else {
			log.error("...出现其他错误...");
		}
		
		if(sendResult != null) {
			for(int i = 0; i < revPhones.length; i++) {
				sendResult[i] = result;
			}
			return sendResult;
		} else {
			return sendResult;
		}
		
	}

	public int[] groupSend(List<String> revPhones,String content,String unid) {
		int[] result = null;
		if(revPhones == null || revPhones.isEmpty()) {
			return result;
		}
		// A null or empty list returns null without contacting the server; otherwise the list is
		// copied to an array for the array overload.
		String[] recvicers = new String[revPhones.size()];
		for(int i = 0; i < revPhones.size(); i++) {
			recvicers[i] = revPhones.get(i);
		}
		return this.groupSend(recvicers, content, unid);
	}

	public List<SmsItem> receive() {
		List<SmsItem> silist = null;
		
		int initResult = 0;
		if(initResult == 0){
			int totalCount = 0;	
			// Every client in the list is polled, and each received MOItem is copied field by
			// field into an SmsItem; when nothing arrives, an empty list rather than null is
			// returned.
			for(int k = 0; k < list.size(); k++) {
				APIClient api = list.get(k);
				MOItem[] mos = api.receiveSM();
				int len = 0;
				if (mos == null || mos.length == 0) {	
					continue;
				}else{
					len = mos.length;
				}
				totalCount += len;
				if(silist == null) {
					silist = new ArrayList<SmsItem>();
				}
				for (int i = 0; i < len; i++) {
					SmsItem tmpSmsItem = new SmsItem();
					MOItem mi = mos[i];
					tmpSmsItem.setContent(mi.getContent());
					tmpSmsItem.setMobile(mi.getMobile());
					tmpSmsItem.setTime(mi.getMoTime());
					tmpSmsItem.setMsgFmt(mi.getMsgFmt());
					tmpSmsItem.setSmID(mi.getSmID());
					silist.add(tmpSmsItem);
				}
			}
			if(totalCount == 0) {
				silist = new ArrayList<SmsItem>();
			}
			return silist;	
		}else{
			return silist;
		}
	}

	public void release() {
		if(list != null) {
			for(int i = 0; i < list.size(); i++) {
				APIClient client = list.get(i);
				client.release();
				client = null;
			}
			list = null;
		} 
	}

	public int init(Map map) {
		int result = 0;
		// Clients are only created when the list is null or empty, so a call after a successful
		// one returns 0 without reconnecting. Client i logs in with "api"+i as user name, password
		// and API ID. A client whose init fails is still added, and its code is returned at once.
		if(list == null || list.isEmpty()) {
			list = new ArrayList<APIClient>();
			int i= 1;
			for(i = 1; i <= API_COUNT; i++) {
				APIClient client = new APIClient();
				String ip = this.getIp();
				String userName = "api" + i;
				String password = userName;
				String apiID = userName;
				result = client.init( ip, userName, password, apiID, "mas");
				list.add(client);
				if(result != 0) {
					return result;
				} 
			}						
		} 
		return result;
	}
	
	
	
	//初始化接口
	private int init(APIClient api, long seq) {
		// seq is the caller's unid; it is mapped to the index of the client chosen for it.
		int result = 0;
		String ip = this.getIp();
		// The user name rebuilt from the client index matches the one init(Map) gave that client,
		// since index k was created as "api"+(k+1).
		String userName = "api" + (this.getApiClientSeq(seq) + 1);
		String password = userName;
		String apiID = userName;
		result = api.init( ip, userName, password, apiID, "mas");
		return result;
	}
	//根据唯一标识获取分发用的apiClient对象
	private APIClient getApiClient(long unid) {
		return this.list.get(this.getApiClientSeq(unid));
	}
	//根据唯一标识获取分发用的apiclient的索引
	private int getApiClientSeq(long unid) {
		// The cast applies before the division, and an index past the end falls back to 0. With
		// unid 250 the index is 2, which with API_COUNT of 1 becomes 0.
		int seq = (int)unid / 100;
		if(seq > (this.list.size() - 1)) {
			seq = 0;
		}
		return seq;
	}
	
	private String getIp() {
		// An empty string is returned when the parameter is missing or its lookup throws.
		String ip = "";
		EnvirParamManager epm = new EnvirParamManager();
		try {
			EnvirParam ep = epm.getEnvirParamByIdentify(MobileSms.SMS_SERVER_IP);
			if(ep != null) {
				ip = ep.getValue();
			}
		} catch (ManageException e) {
			log.error(e);
			e.printStackTrace();
		}
		return ip;
	}

}
