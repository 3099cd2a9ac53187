/*
 * Describes one callable operation: a script, service or JavaBean method, chosen by the type text,
 * with its method name, input parameters and optional return value. toString renders it as a
 * signature, which ServiceClassHelper compares with signatures built from reflected methods. The
 * inputs and the return value are also exposed as JSON text. The type checks compare exact
 * lowercase strings, so any other value, null included, makes all three false.
 */
package com.gallarel.form.model.action;

import com.gallarel.form.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

public class Operation implements Serializable{
	
	//脚本名
	private String name;
	
	//服务全称（含包路径）
	private String service;
	
	//服务名字
	private String serviceName;
	
	private String location;
	
	//方法名
	private String methodName;
	
	//方法标题
	private String methodTitle;
	
	//条件（数据中 存Java可识别的条件语句）
	private String condition;
	
	private String type;
	
	/**
	 * Starts empty rather than null; addInputPO recreates the list if setInputs has set it to
	 * null.
	 */
	private List<InputPO> inputs = new ArrayList<InputPO>();
	
	private ReturnPO returnPO;
	
	private String content;

	public boolean isScript(){
		return "script".equals(type);
	}
	public Boolean isService(){
		return "service".equals(type);
	}
	public boolean isJavaBean(){
		return "javabean".equals(type);
	}
	
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String method) {
		this.methodName = method;
	}

	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void addInputPO(InputPO inputPO){
		if(this.inputs==null)this.inputs=new ArrayList<InputPO>();
		this.inputs.add(inputPO);
	}
	public ReturnPO getReturnPO() {
		return returnPO;
	}
	public void setReturnPO(ReturnPO returnPO) {
		this.returnPO = returnPO;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMethodTitle() {
		return methodTitle;
	}
	public void setMethodTitle(String methodTitle) {
		this.methodTitle = methodTitle;
	}
	public String getFullName(){
		return this.toString();
	}
	public String toString() {
		String fullName = null;
		// Script operations use the service text as their name, and other types return null until
		// a method name is set. Example: no return value, method "save" and inputs typed String
		// and Integer give "void save(String,Integer)".
		if("script".equals(this.getType())){
			return this.getService();
		}else{
		if(methodName==null||methodName.length()<=0){
			return fullName;
		}
		StringBuffer opStr = new StringBuffer();
		if(this.returnPO==null){
			opStr.append("void");
		}else{
			opStr.append(this.returnPO.getType());
		}
		opStr.append(" ");
		opStr.append(this.methodName);
		opStr.append("(");
		
	    Iterator iter = inputs.iterator();
	    while(iter.hasNext()){
	    	InputPO input = (InputPO)iter.next();
	    	opStr.append(input.getType());
	        if(iter.hasNext()){
	        	opStr.append(",");
	        }
	    }
	    opStr.append(")");
	    fullName =  opStr.toString();
		}
		return fullName;
	}	
	public String getInputJsonList() {
		// Null only when the input list itself is null; an empty list is still passed to
		// CommonUtil.
		String inputJson = null;
		if(this.inputs!=null){
			inputJson = CommonUtil.objListToJson(this.inputs);
		}
		return inputJson;
	}
	public String getOutputJsonObj(){
		String output = null;
		if(this.returnPO!=null){
			output = JSONObject.fromObject(returnPO).toString();
		}
		String converOutput = output;
		// Output that serializes to the text "null" is reported as null, the same as when no
		// return value exists.
		if("null".equals(converOutput))converOutput =null;
		return converOutput;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public List<InputPO> getInputs() {
		return inputs;
	}
	public void setInputs(List<InputPO> inputs) {
		this.inputs = inputs;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
