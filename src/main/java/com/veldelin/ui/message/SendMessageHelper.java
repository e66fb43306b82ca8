/*
 * Splits outgoing text messages into packets and reassembles incoming multi-packet messages. It
 * also resolves the server host and writes raw bytes to a connected socket stream. On the sending
 * side, splitBytes copies one header and font block into each packet and stamps each with its
 * packet number and the total count. On the receiving side, getSerbytes gathers packets in the
 * static hashMap until the count is reached. It then hands the list to combilistText, which orders
 * the packets with SortByNum and joins their bodies behind the first packet's prefix.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.util.Log;

import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.domain.MsgHeader;
import com.veldelin.ui.domain.SendMsgStruct;
import com.veldelin.ui.domain.SimpleFont;
import com.veldelin.ui.util.ByteUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import struct.JavaStruct;
import struct.StructException;

/**
 * 发送消息辅助类，对消息进行组包、分包等操作
 * 
 */
public class SendMessageHelper {
	// IP地址
	public static final String IP = "live.videoclass.example";
	// 端口
	public static final int PORT = 6790;
	/**
	 * Largest number of text bytes placed in one packet by splitBytes, and also the size at which
	 * splitting starts; it is static and not final, so changing it changes both.
	 */
	static public   int MAX_LENGTH = 1358;
	public int size;
	// 不允许实例化
	private SendMessageHelper(){
		
	}

	// 获取服务器主机的IP地址
	public static String getHostIp() {
		return parserNds(IP);
	}
	// 解析主机名，无法识别时返回null
	public static String parserNds(String host) {
		// Returns the resolved textual address, or null when the name cannot be resolved, so
		// callers of getHostIp must check for null; getByName may block while it looks the name
		// up.
		String hostIp = "";
		try {
			InetAddress ia = InetAddress.getByName(host);
			hostIp = ia.getHostAddress();
		} catch (UnknownHostException e) {
			System.out.println("Unrecognized host");
			e.printStackTrace();
			hostIp = null;
		}
		return hostIp;
	}

	/**
	 * Writes code only when the socket is non-null and connected, otherwise it just logs; an
	 * IOException is printed and not rethrown, so the caller gets no failure signal.
	 */
	public static void sendMessage(Context cx, DataOutputStream os,Socket s,byte[] code) {
		try {
			// socket已连接时才能发送
			if (s != null && s.isConnected()) {
				os.write(code);
				os.flush();
				Log.d("login", "发了一次消息");
			} else {
				Log.d("login", "发消息失败");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
    /**
     * Packets of messages not yet complete, keyed "srcdwID_nSeq_nTotalPackNum"; it is static, so
     * it is shared by every caller, and an entry leaves only when its message completes.
     */
    public static HashMap<String, ArrayList<byte[]>> hashMap = new HashMap<String, ArrayList<byte[]>>();
		/**
		 * Returns the whole message when the packet is the only one or completes a message, and
		 * null while more packets are still awaited.
		 */
		public static byte[] getSerbytes(byte[] temp) {
			MsgHeader mHeader=new MsgHeader();
			byte[] msghead=new byte[24];
			// The copy happens before the try, so input shorter than 24 bytes throws out of the
			// method instead of being caught.
			System.arraycopy(temp, 0, msghead, 0, 24);
			try{
			JavaStruct.unpack(mHeader, msghead);
			int nCurPackNum=mHeader.nCurPackNum;//当前的包序号
		    Log.e("alove", "当前nCurPackNum="+nCurPackNum);
		    int nTotalPackNum=mHeader.nTotalPackNum;
		    Log.e("alove", "nTotalPackNum="+nTotalPackNum);
		    int dwId=mHeader.srcdwID;
		    int nseq=mHeader.nSeq;
		    // Example: sender 1001, sequence 7 and total 3 give "1001_7_3"; including the total
		    // keeps apart messages that share a sequence but differ in packet count.
		    String key=dwId+"_"+nseq+"_"+nTotalPackNum;
		    Log.e("alove", "key="+key);
		    System.out.println("数据包总数="+nTotalPackNum);
		    if (nTotalPackNum==1) {//数据包总数=1的时候无需组包
				Log.e("alove", "总包长度为1就返回temp数据");
				return temp;
			}
				Log.e("alove", "总包长度不为1");
				//判断当前的hashmap是否存在了
				boolean bhas=hashMap.containsKey(key);
				if (bhas) {
					 Log.e("alove", "存在，添加到Map中 1通过key找到value 2然后通过key用put去更新value");
		        	 ArrayList<byte[]>templist=hashMap.get(key);//拿到value 
		        	 templist.add(temp);
		        	 hashMap.put(key, templist);//更新
		        	 
					 // The total is read back from the key's third part, which is the same
					 // nTotalPackNum placed there above.
					 String num=key.split("_")[2];
					 int number = Integer.parseInt(num);
					 int count=hashMap.get(key).size();
					Log.e("alove", "------是否执行------");
					// Example: with key "1001_7_3", the third stored packet makes the count 3, so
					// the entry is removed and joined. A repeated packet also adds to the count
					// and can complete the list early.
					if(number==count){//执行到了最后一个包的时候就组包
					byte[] data=combilistText(hashMap.remove(key));
					Log.e("alove", "------------组包结束="+data.length);
					return data;
					}else{
						Log.e("alove", "------组包非第一次和最后一次------");
						// A null return tells the caller the message is still incomplete.
						temp=null;
					}
					
				}else{//新建一个list，然后添加到该hashmap中
					 Log.e("alove", "不存在，新建一个list，然后添加到该hashmap中");
		        	 ArrayList<byte[]>newtempList=new  ArrayList<byte[]>();
		        	 newtempList.add(temp);//第一次添加
		        	 hashMap.put(key, newtempList);
		        	 temp=null;
				}
			}catch(Exception e){
				 e.printStackTrace();
				 System.out.println("-----------------------" + e.toString());
				 System.out.println("-----------------------" + e.getMessage());
				 Log.e("alove", "异常之后会调用"+temp+"");
			}
			return temp;
		}
		//按当前包序号从小到大排序
		static public class SortByNum implements Comparator<byte[]>{
			@Override
			public int compare(byte[] byte1, byte[] byte2) {
				MsgHeader header1 = new MsgHeader();
				MsgHeader header2 = new MsgHeader();
				byte[]msghead1=new byte[24];
				byte[]msghead2=new byte[24];
				System.arraycopy(byte1, 0, msghead1, 0, 24);
				System.arraycopy(byte2, 0, msghead2, 0, 24);
				// The numbers are assigned only after both unpacks succeed, so any failure leaves
				// both at 0 and the two packets compare equal.
				int curPackNum1=0;
				int curPackNum2=0;
				try {
					JavaStruct.unpack(header1, msghead1);
					JavaStruct.unpack(header2, msghead2);
					curPackNum1 = header1.nCurPackNum;
					curPackNum2 = header2.nCurPackNum;
				} catch (Exception e) {
					e.printStackTrace();
				}
				int flag = 0;  
			        if (curPackNum1 > curPackNum2) {  
			            flag = 1;  
			        } else if (curPackNum1 < curPackNum2) {  
			            flag = -1;  
			        }  
			    return flag;  
			}
		}
		//组包数据
		public static byte[] combilist(ArrayList<byte[]> bs) {//byte[]个数并不是按照排序来的
			Log.e("alove", "调用组包方法");
			ArrayList<byte[]> tempLists=new ArrayList<byte[]>(); 
			Collections.sort(bs, new SortByNum());//对arraylist进行排序
			// 用于创建文本消息的临时变量
			byte[] newhead=new byte[24];
			// The lowest-numbered packet's header is kept unchanged, so its packet number and
			// payload length describe that packet rather than the joined message.
			System.arraycopy(bs.get(0), 0, newhead, 0, 24);
			  for (int i = 0; i < bs.size(); i++) {
				  // Each packet must be at least 24 bytes long, or the array size goes negative.
				  byte[] contents = new byte[bs.get(i).length-24];// 实际消息体的长度  
					System.arraycopy(bs.get(i), 24, contents, 0, bs.get(i).length-24); 
					tempLists.add(contents);
			}	
			  byte[]bytes=ByteUtil.sysCopy(tempLists); //完整的消息体
			  byte[]newheadtem=new byte[bytes.length+24];
			  System.arraycopy(newhead, 0, newheadtem, 0, 24);
			  System.arraycopy(bytes, 0, newheadtem, 24, newheadtem.length-24);
			  Log.e("rlength", "return"+newheadtem.length);
			  return newheadtem;
	}
		//头部为42字节的组包
		public static byte[] combilistText(ArrayList<byte[]> bs) {//byte[]个数并不是按照排序来的
			Log.e("alove", "调用组包方法");
			ArrayList<byte[]> tempLists=new ArrayList<byte[]>(); 
			Collections.sort(bs, new SortByNum());//对arraylist进行排序
			// 用于创建文本消息的临时变量
			byte[] newhead=new byte[IMProtocol.CHAT_TEXT_OFFSET];
			System.arraycopy(bs.get(0), 0, newhead, 0, IMProtocol.CHAT_TEXT_OFFSET);
			  for (int i = 0; i < bs.size(); i++) {
				  byte[] contents = new byte[bs.get(i).length-IMProtocol.CHAT_TEXT_OFFSET];// 实际消息体的长度
					System.arraycopy(bs.get(i), IMProtocol.CHAT_TEXT_OFFSET, contents, 0, bs.get(i).length-IMProtocol.CHAT_TEXT_OFFSET);
					tempLists.add(contents);
			}	
			  byte[]bytes=ByteUtil.sysCopy(tempLists); //完整的消息体
			  byte[]newheadtem=new byte[bytes.length+IMProtocol.CHAT_TEXT_OFFSET];
			  System.arraycopy(newhead, 0, newheadtem, 0, IMProtocol.CHAT_TEXT_OFFSET);
			  System.arraycopy(bytes, 0, newheadtem, IMProtocol.CHAT_TEXT_OFFSET, newheadtem.length-IMProtocol.CHAT_TEXT_OFFSET);
			  Log.e("rlength", "return"+newheadtem.length);
			  return newheadtem;
	}
		//拆包
		static public List<byte[]> splitBytes(byte[] txtbyte) throws StructException {
			List<byte[]> splitList = new ArrayList<byte[]>();
			int length = txtbyte.length-IMProtocol.CHAT_TEXT_OFFSET;
			// Text shorter than MAX_LENGTH is returned as the single, unchanged element.
			if (length / MAX_LENGTH == 0) {
				splitList.add(txtbyte);
			} else {
				// Example: 3000 text bytes give beishu 2 and yushu 284, so three packets carry
				// 1358, 1358 and 284 bytes, and nTotalPackNum is 3.
				int beishu = length / MAX_LENGTH;
				int yushu = length % MAX_LENGTH;
				SendMsgStruct msgStruct=new SendMsgStruct();
				msgStruct.header=new MsgHeader();
				msgStruct.font=new SimpleFont();
				byte[] msghead=new byte[24];byte[] msgfont=new byte[8];
				System.arraycopy(txtbyte, 0, msghead, 0, 24);
				System.arraycopy(txtbyte, 24, msgfont, 0, 8);
				try{
				// Unpack failures are ignored, leaving the source header and font fields at their
				// default values.
				JavaStruct.unpack(msgStruct.header, msghead);
				JavaStruct.unpack(msgStruct.font, msgfont);			
			}catch(Exception e){
			}
				SendMsgStruct nmsgStruct=new SendMsgStruct();
				nmsgStruct.header=new MsgHeader();
				nmsgStruct.font=new SimpleFont();
			 		nmsgStruct.header.nType=msgStruct.header.nType;
					nmsgStruct.header.nSubtype =msgStruct.header.nSubtype;
					nmsgStruct.header.nResult =msgStruct.header.nResult;
					nmsgStruct.header.nSeq =msgStruct.header.nSeq;
					// The count is cast to a byte, so totals above 127 wrap to negative values.
					nmsgStruct.header.nTotalPackNum=(byte) (beishu + 1);
					nmsgStruct.header.srcdwID=msgStruct.header.srcdwID;
					nmsgStruct.header.srcnServerID =msgStruct.header.srcnServerID;
					nmsgStruct.header.dstdwID=msgStruct.header.dstdwID;
					nmsgStruct.header.dstnServerID =msgStruct.header.dstnServerID;		
					 //需要修改的包字段
	 		nmsgStruct.font.bFontBold =msgStruct.font.bFontBold  ;
			nmsgStruct.font.bFontUnderline =msgStruct.font.bFontUnderline    ;
			nmsgStruct.font.bFontItalic =msgStruct.font.bFontItalic    ;
			nmsgStruct.font.dwFontSize=msgStruct.font.dwFontSize   ;
			nmsgStruct.font.dwFontColor =msgStruct.font.dwFontColor ;
			//文本长度
			byte[]txtlength=new byte[2];
			byte[]totaltxt;
			byte[]fontsize=new byte[2];byte[]fonts=new byte[6];
			// Bytes 32 to 40 of the input are copied unchanged into every packet, after the packed
			// struct.
			System.arraycopy(txtbyte,32, fontsize, 0, 2);
			System.arraycopy(txtbyte, 34, fonts, 0, 6);
			// The same nmsgStruct is reused for every packet; only nCurPackNum and nPayloadLen
			// change between iterations.
			for (int i = 0; i < beishu + 1; i++) {
					if (i != (beishu)) {
						nmsgStruct.header.nCurPackNum=(byte) (i + 1);
						txtlength=new byte[2];
						totaltxt = new byte[MAX_LENGTH];
						// The payload length counts the text plus 18 further bytes, for example
						// 1358 + 18 = 1376.
						nmsgStruct.header.nPayloadLen = (short) (MAX_LENGTH+18);
						// The two bytes from ByteUtil.inttoByte are written in reverse order into
						// the length field.
						txtlength[0]=ByteUtil.inttoByte(MAX_LENGTH,2)[1];
						txtlength[1]=ByteUtil.inttoByte(MAX_LENGTH,2)[0];
						// Packet i takes MAX_LENGTH bytes starting at MAX_LENGTH * i past the
						// prefix; for example, packet index 1 starts at prefix + 1358.
						System.arraycopy(txtbyte,MAX_LENGTH * i+IMProtocol.CHAT_TEXT_OFFSET, totaltxt, 0,
								MAX_LENGTH);
						byte[] msgsStruct=struct.JavaStruct.pack(nmsgStruct);
						byte[]msg_fl=ByteUtil.byteMerger(msgsStruct, fontsize);
						byte[]msg_f2=ByteUtil.byteMerger(msg_fl, fonts);
					    byte[]msg_f3=ByteUtil.byteMerger(msg_f2,txtlength);
					    byte[]msg_f4=ByteUtil.byteMerger(msg_f3, totaltxt);
						splitList.add(msg_f4);
					} else {//最后一个
						nmsgStruct.header.nCurPackNum=(byte) (i + 1);
						txtlength=new byte[2];
						// The last packet carries the yushu remainder bytes, for example 284 out
						// of 3000.
						byte[]lasttxt = new byte[yushu];
						nmsgStruct.header.nPayloadLen = (short) (yushu+18);
						txtlength[0]=ByteUtil.inttoByte(yushu,2)[1];
						txtlength[1]=ByteUtil.inttoByte(yushu,2)[0];
						System.arraycopy(txtbyte, MAX_LENGTH * i+IMProtocol.CHAT_TEXT_OFFSET, lasttxt, 0,
								yushu);
						byte[] msgsStruct=struct.JavaStruct.pack(nmsgStruct);
						byte[]msg_fl=ByteUtil.byteMerger(msgsStruct, fontsize);
						byte[]msg_f2=ByteUtil.byteMerger(msg_fl, fonts);
					    byte[]msg_f3=ByteUtil.byteMerger(msg_f2,txtlength);
					    byte[]msg_f4=ByteUtil.byteMerger(msg_f3, lasttxt);
						splitList.add(msg_f4);
					}
				}
			}

			return splitList;
		}
	
}
