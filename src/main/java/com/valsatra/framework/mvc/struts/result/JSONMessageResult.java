/*
 * Writes the action's result code and its messages to the response as a JSON object with "result"
 * and "message" keys. The location given to the result is not used. The action must be an
 * ActionSupport or the cast throws ClassCastException.
 */
package com.valsatra.framework.mvc.struts.result;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionSupport;
import com.valsatra.framework.utils.ActionUtil;

import java.util.Collection;
import java.util.Iterator;

import org.apache.struts2.dispatcher.StrutsResultSupport;
import org.codehaus.jettison.json.JSONObject;

/**
 * 返回JSON信息
 *
 */
public class JSONMessageResult extends StrutsResultSupport {
	
	private static final long serialVersionUID = -3108528996400301337L;
	
	public JSONMessageResult(){
		super();
	}

	public JSONMessageResult(String location) {
		super(location);
	}
	
	@Override
	protected void doExecute(String finalLocation, ActionInvocation invocation) throws Exception {
		
		String result = invocation.getResultCode();
		
		ActionSupport action = (ActionSupport) invocation.getAction();
		
		// Action errors take priority. Normal action messages are used only when there are no
		// errors.
		Collection<String> messages = action.getActionErrors();
		if(messages == null || messages.isEmpty()){
			messages = action.getActionMessages();
		}
		String message = this.getActionMessage(messages);
		
		JSONObject json = new JSONObject();
		
		json.accumulate("result", result);
		json.accumulate("message", message);
		
		ActionUtil.response(json.toString());
	}
	
	/**
	 * 获取业务提示信息
	 * 
	 * @param messages
	 * @return
	 */
	private String getActionMessage(Collection<String> messages){
		// Messages are joined with no separator. For example, "Saved" and "Done" become
		// "SavedDone", and no messages give an empty string.
		StringBuffer result = new StringBuffer("");
		if(messages != null && !messages.isEmpty()){
			Iterator<String> it = messages.iterator();
			while(it.hasNext()){
				result.append(it.next());
			}
		}
		return result.toString();
	}

}
