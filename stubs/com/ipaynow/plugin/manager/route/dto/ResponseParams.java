// Stand-in for IPayNow's billing SDK (not served): the result that the plugin hands its receiver.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
	public String respCode;
	public String respMsg;
	public String errorCode;
}
