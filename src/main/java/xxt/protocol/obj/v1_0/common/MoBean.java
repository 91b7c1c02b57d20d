/*
 * Holds one incoming short message: its id, a mobile number, a destination number and the text.
 * All four are set once by the constructor and only read afterwards.
 */
package xxt.protocol.obj.v1_0.common;

/**
 * 异网上行短信
 */
public class MoBean {

	private String msgId;
	private String mobile;
	private String destNumber;
	private String msg;

	public MoBean(String msgId, String mobile, String destNumber, String msg) {
		this.msgId = msgId;
		this.mobile = mobile;
		this.destNumber = destNumber;
		this.msg = msg;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDestNumber() {
		return destNumber;
	}

	public String getMsg() {
		return msg;
	}
}
