/*
 * Turns a class's methods into Operation models through reflection, and matches an Operation back
 * to a method. getAllMethods gathers one method per name from the class and its superclasses.
 * cls2Model reads each method's annotations, or failing those its reflected types, into inputs and
 * a return value. convertType shortens reflected type text into the short names used by both
 * getMethodStr and cls2Model, so signatures from either side share one form.
 */
package com.gallarel.form.model.action;

import com.gallarel.annotation.MMethod;
import com.gallarel.annotation.MParam;
import com.gallarel.annotation.MReturn;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ServiceClassHelper {
	 /**
	  * Public non-Object methods from the class and all its superclasses, keyed by name. Because
	  * the class itself is scanned first, an inherited method does not replace the subclass one of
	  * the same name, and overloads collapse to a single entry.
	  */
	 protected static List getAllMethods(Class clazz){
		    HashMap methodMap = new HashMap();
	        Method[] methods = clazz.getDeclaredMethods();
	        for(int i=0 ;i<methods.length ;i++){
	        	Method method = methods[i];
	        	String str=method.toString().trim();
	        	if(isUserMethod(method)){
	        		methodMap.put(method.getName(),method);
	        	}
	        }
	        // Walks up to and including Object; Object's own methods are then dropped by the name
	        // filter in isUserMethod.
	        while(clazz.getSuperclass()!=null){
	        	clazz = clazz.getSuperclass();
	        	Method[] subMethods = clazz.getDeclaredMethods();
		        for(int i=0 ;i<subMethods.length ;i++){
		        	Method method = subMethods[i];
		        	String str=method.toString().trim();
		        	if(isUserMethod(method)&&!methodMap.containsKey(method.getName())){
		        		methodMap.put(method.getName(),method);
		        	}
		        }	
	        }
	        List list = new ArrayList();
	        list.addAll(methodMap.values());
			return list;
		}
		/**
		 * Judges access by the text of Method.toString, which begins with the modifiers, so only
		 * private and protected methods are rejected here. The name check then drops any method
		 * named like an Object method, whatever its parameters, so an overload such as
		 * equals(String,String) is excluded too.
		 */
		private static boolean isUserMethod(Method method) {
			String methodInfo = method.toString().trim();
			if(methodInfo.startsWith("private")
	        		||methodInfo.startsWith("protected")){
				return false;
			}
			String name = method.getName();
			if("notify".equals(name)
					||"notifyAll".equals(name)
					||"toString".equals(name)
					||"wait".equals(name)
					||"hashCode".equals(name)
					||"finalize".equals(name)
					||"clone".equals(name)
					||"getClass".equals(name)
					||"equals".equals(name)
					){
				return false;
			}
			return true;
		}
		 /**
		  * Builds the same layout as Operation.toString. Example: Integer count(int, String) gives
		  * "class java.lang.Integer", "int" and "class java.lang.String", which become "Integer
		  * count(Integer,String)"; a void return stays "void".
		  */
		 public String getMethodStr(Method method) {
			 StringBuffer str = new StringBuffer();
			 String type =  method.getReturnType().toString();
			 if(!"void".equals(type)){
				 type = convertType(type);
			 }
			 str.append(type);
			 str.append(" ");
			 str.append(method.getName());
			 str.append("(");
			 Class[] types = method.getParameterTypes();
			 for(int i=0;i<types.length;i++){
				 String paramType = types[i].toString();
				 type = convertType(paramType);
				 str.append(type);
				 if(i<types.length-1){
					 str.append(",");
				 }
			 }
			 str.append(")");
		     return str.toString();
		 }
		 /**
		  * Needs an operation whose input list is not null. Since getAllMethods keeps one method
		  * per name, the first loop returns that method when its parameter count equals the input
		  * count; otherwise null is returned.
		  */
		 public Method findMethodMatchOp(Class clazz,Operation operation){
			 String methodName = operation.getMethodName();
			 int paraSize =operation.getInputs().size();
			 List methods = getAllMethods(clazz);
			 Iterator iter = methods.iterator();
			 while(iter.hasNext()){
				 Method method = (Method)iter.next();
				 if(method.getName().equals(methodName)
						 &&paraSize==method.getParameterTypes().length){
					 return method;
				 }
			 }
			 iter = methods.iterator();
			 while(iter.hasNext()){
				 Method method = (Method)iter.next();
				 if(method.getName().equals(methodName)&&paraSize==method.getParameterTypes().length){
					 String opStr = operation.toString();
					 String methodStr = getMethodStr(method);
					 if(opStr.equals(methodStr)) return method;
				 }
			 }
			 return null;
		 }
		 /**
		  * Produces one Operation per collected method, in the hash map's order; type, service and
		  * location are left unset.
		  */
		 public List cls2Model(Class clazz){
			 List operations = new ArrayList();			
			 List methods = getAllMethods(clazz);
			 Operation operation =null;
			 for(Iterator iter = methods.iterator();iter.hasNext();){
				 Method method = (Method)iter.next();
				 operation = new Operation();	

				 MMethod methodInfo = null;
				 MParam paramInfo =null;
				 MReturn returnInfo = null;
				 Annotation[] annotations = method.getAnnotations();
				 for(int i=0;i<annotations.length;i++){
					 Annotation annotation = annotations[i];
					 if(annotation instanceof MMethod){
						 methodInfo = (MMethod)annotation;
					 }else if(annotation instanceof MParam){
						 paramInfo = (MParam) annotation;
					 }else if(annotation instanceof MReturn){
						 returnInfo = (MReturn) annotation;
					 }
				 }
				 String methodName = method.getName();
				 // Without MParam the inputs stay empty even if the method has parameters, and
				 // without MReturn no return value is set, so the signature reads as void.
				 if(methodInfo!=null){
					 String methodTitle = methodInfo.value();
					 operation.setMethodName(methodName);
					 // The title is set to methodInfo.value().
					 operation.setMethodTitle(methodTitle);
					 List inputs = new ArrayList();
					 List paramNames = MethodParamNamesScaner.getParamNames(method);
					 if(paramNames!=null&&paramNames.size()>0){
						 if(paramInfo!=null){
							 String paramTitles = paramInfo.name()==null?"":paramInfo.name();
							 String paramTypes = paramInfo.type()==null?"":paramInfo.type();
							 // Titles and types match parameter names by position. Example: name
							 // "Customer id,Amount" and type "String" on parameters id and amt
							 // give id the title "Customer id" and type String, and give amt the
							 // title "Amount" and no type.
							 String[] titles = paramTitles.split(",");
							 String[] types = paramTypes.split(",");
							 for(int i=0;i<paramNames.size();i++){
								 InputPO inputPO = new InputPO();
								 String paramName = (String)paramNames.get(i);
							     inputPO.setName(paramName);
							    
							     if(titles.length>=i+1){
							    	 String paramTitle = titles[i];
								     inputPO.setTitle(paramTitle);
							     }else{
							    	 inputPO.setTitle(paramName);
							     }
								 if(types.length>=i+1){
									 String paramType = types[i];
								     inputPO.setType(paramType);
								 }
								 inputs.add(inputPO);
							 }
						 }

					 }
					 operation.setInputs(inputs);
					 if(returnInfo!=null){
						 String name = returnInfo.name();
						 String type = returnInfo.type();
						 ReturnPO returnPO = new ReturnPO();
						 returnPO.setName(name);
						 returnPO.setType(type);
						 operation.setReturnPO(returnPO);
					 }
				 }else{
					 // Unannotated methods use the method name as title and each parameter name as
					 // its title, with types converted from reflection; a non-void return becomes
					 // a value named "return".
					 String methodTitle = method.getName();
					 operation.setMethodName(methodName);
					 operation.setMethodTitle(methodTitle);
					 List inputs = new ArrayList();
					 List paramNames = MethodParamNamesScaner.getParamNames(method);
					 if(paramNames!=null&&paramNames.size()>0){
						 Class[] types = method.getParameterTypes();
						 for(int i=0;i<paramNames.size();i++){
							 InputPO inputPO = new InputPO();
							 String paramName = (String)paramNames.get(i);
						     inputPO.setName(paramName);
						     inputPO.setTitle(paramName);
							 if(types.length>=i+1){
								 String paramType = types[i].toString();
								 paramType = convertType(paramType);
							     inputPO.setType(paramType);
							 }
							 inputs.add(inputPO);
						 }
					 }
					 operation.setInputs(inputs);
					 String name = "return";
					 String type =  method.getReturnType().toString();
					 if(!"void".equals(type)){
						 type = convertType(type);
						 ReturnPO returnPO = new ReturnPO();
						 returnPO.setName(name);
						 returnPO.setType(type);
						 operation.setReturnPO(returnPO);
					 }
				 }
				 operations.add(operation);
			 }
			 return operations;
		 }
		 /**
		  * Requires non-null text. Both prefixes are 16 characters long, so "class
		  * java.lang.String" becomes "String". The primitives int, double, long, float and boolean
		  * map to wrapper names. Unmatched text, such as "interface java.util.Map", "char" or an
		  * array type, becomes "Object".
		  */
		 public static String convertType(String type){
			   if("interface java.util.List".equals(type)){
					type = "List";
			   }else if(type.indexOf("class java.lang.")==0){
					type = type.substring(16);
			   }else if(type.indexOf("class java.util.")==0){
					type = type.substring(16);
			   }else if("int".equals(type)){
					type = "Integer";
			   }else if("date".equals(type)){
				    type = "Date";
			   }else if("double".equals(type)){
				    type = "Double";
			   }else if("long".equals(type)){
				    type = "Long";
			   }else if("float".equals(type)){
				    type = "Float";
			   }else if("boolean".equals(type)){
				    type = "Boolean";
			   }else if("java.sql.Timestamp".equals(type)||"class java.sql.Timestamp".equals(type)){
				    type = "Timestamp";
			   }else if("commonj.sdo.DataObject".equals(type)||"DataObject".equals(type)
					   ||"interface commonj.sdo.DataObject".equals(type)){
				   type = "DataObject";
			   }else{
					type = "Object";
			   }
			  return type;
		}
}
