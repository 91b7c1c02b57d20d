/*
 * Checked exception that carries a code beside its message, returned by getCode.
 */
package xxt.protocol.obj.v1_0.common;

/**
 * 服务异常，code 为 ServiceExpDefine 中的编号，message 为其说明
 */
public class ServiceException extends Exception {

	private String code;

	public ServiceException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
