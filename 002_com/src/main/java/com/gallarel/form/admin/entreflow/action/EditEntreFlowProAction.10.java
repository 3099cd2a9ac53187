package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.RouteType;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.datafield.ActualParameter;
import com.gallarel.template.object.datafield.ActualParameterType;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.datafield.SchemaElement;
import com.gallarel.template.object.datafield.SchemaType;
import com.gallarel.template.object.datafield.TypeDeclaration;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Join;
import com.gallarel.template.object.transition.JoinType;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.transition.TransitionRestriction;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	/**
	 * Session attribute key under which autoLoadLogicActBasicInfo stores the cloned activity.
	 */
	public static String ACTIVITY_MODEL_COPY="matrix_activity_copy";
	/**
	 * 保存参数映射信息
	 * @return
	 */
	public String saveParamMap(){
		String activityId=request.getParameter("activityId");
		String type=request.getParameter("type");
		String ysType=request.getParameter("ysType");
		String ysValue=request.getParameter("ysValue");
		String structId=request.getParameter("structId");
		String newValue=request.getParameter("newValue");
		
		this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		if(process!=null){
			List<ActualParameter> list=null;
			List<ActualParameter> list2=null;
			// A non-blank activityId routes the mapping to the SubFlow of the copied activity.
			// Otherwise it goes on the process itself.
			if(activityId!=null&&activityId.trim().length()>0){
				//如果是子流程活动的则需要通过子流程来保存参数值，不能汇总到流程上
				Activity activity=this.getCopyActivityModel();
				// The copied activity's implementation must be a SubFlow, or this cast throws
				// ClassCastException.
				SubFlow subFlow=(SubFlow)activity.getImplementation();
				list=subFlow.getInputActualParamers();
				list2=subFlow.getOutputActualParamers();
			}else{
				list=process.getInputActualParamers();
				list2=process.getOutputActualParamers();
			}
			
			//输入类型	
			if("1".equals(type)){
				//输入流程变量
				if("1".equals(ysType)){
					if(list==null||list.size()==0){
						// A process-variable mapping keeps the variable in value and leaves the
						// default empty. The readers treat a non-blank default as a static value,
						// so this empty default is what marks the entry as a variable.
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.IN);
						param.setDefaultValue("");
						list.add(param);
					}else{
						// Only the first entry with the same structId is removed, and the loop
						// stops right after the removal so iteration does not continue over the
						// changed list. The replacement is appended, so each save moves that
						// structId to the end of the list.
						for(ActualParameter actualParam:list){
							if(actualParam.getStructId().equals(structId)){
								list.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.IN);
						param.setDefaultValue("");
						list.add(param);
					}	
				}
				
				//输入静态值
				if("2".equals(ysType)){
					if(list==null||list.size()==0){
						// A static mapping keeps the text in the default and leaves value empty. A
						// blank ysValue therefore reads back as a process-variable mapping.
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.IN);
						param.setDefaultValue(ysValue);
						list.add(param);
					}else{
						for(ActualParameter actualParam:list){
							if(actualParam.getStructId().equals(structId)){
								list.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.IN);
						param.setDefaultValue(ysValue);
						list.add(param);
					}
				}
			}else if("2".equals(type)){
				//输出流程变量
				if("1".equals(ysType)){
					if(list2==null||list2.size()==0){
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.OUT);
						param.setDefaultValue("");
						list2.add(param);
					}else{
						for(ActualParameter actualParam:list2){
							if(actualParam.getStructId().equals(structId)){
								list2.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.OUT);
						param.setDefaultValue("");
						list2.add(param);
					}
				}
				
				//输出静态值
				if("2".equals(ysType)){
					if(list2==null||list2.size()==0){
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.OUT);
						param.setDefaultValue(ysValue);
						list2.add(param);
					}else{
						for(ActualParameter actualParam:list2){
							if(actualParam.getStructId().equals(structId)){
								list2.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.OUT);
						param.setDefaultValue(ysValue);
						list2.add(param);
					}
				}	
			}
			
			if(activityId!=null&&activityId.trim().length()>0){
				Activity activity=this.getCopyActivityModel();
				SubFlow subFlow=(SubFlow)activity.getImplementation();
				if("1".equals(type)){
					// The cast needs the list from the getter to be an ArrayList at runtime. Only
					// the list for the requested type is written back.
					subFlow.setInputActualParamers((ArrayList)list);
				}
				if("2".equals(type)){
					subFlow.setOutputActualParamers((ArrayList)list2);
				}
			}else{
				if("1".equals(type)){
					process.setInputActualParamers((ArrayList)list);
				}
				if("2".equals(type)){
					process.setOutputActualParamers((ArrayList)list2);
				}
			}
		}
		return null;
	}
	
	public String getInputParameter() {
		request.getParameter("activityId");
		WorkflowPackage model=this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		// The total field is sent as an empty string, and rows holds one object per schema
		// element.
		sb.append("\"total\":");
		sb.append("\"\"");
		sb.append(",");
		sb.append("\"rows\":[");
		
		if(process!=null){
			Activity activity=this.getCopyActivityModel();
			SubFlow subFlow=(SubFlow)activity.getImplementation();
		    List<ActualParameter> list=subFlow.getInputActualParamers();
			String inputStructId=activity.getInputStructDID();
			//根据结构id找到结构元素
			TypeDeclaration tp=model.getTypeDeclaration(inputStructId);
			SchemaType st=(SchemaType)tp.getType();
			if(st!=null){
				List<SchemaElement> elist=st.getSchemaElements();
				if(elist!=null&&elist.size()>0){
					for(SchemaElement e:elist){
						String name=e.getName();
						// Rows start as an empty static value, so schema elements with no mapped
						// parameter show as static with an empty value. When several parameters
						// share this structId, the last one read wins.
						int ysType=2;
						String ysValue="";
						sb.append("{\"structId\":\""+name+"\",");
						if(list!=null&&list.size()>0){
							for(ActualParameter parameter:list){
								String defaultValue=parameter.getDefaultValue();
								String value=parameter.getValue();
								String structId=parameter.getStructId();
								if(name.equals(structId)){
									//如果为静态值
									if(defaultValue!=null&&defaultValue.trim().length()!=0){
										ysType=2;
										ysValue=defaultValue;
									}else{
										ysType=1;
										// The lookup goes through the process model here, while
										// getOutputParameter uses the name-or-id lookup below.
										DataField field=process.getDataField(value);
										ysValue=field.getName();
									}
								}
							}
						}
						
						sb.append("\"type\":\""+ysType+"\",");
						if(ysType==1){
							sb.append("\"typeName\":\"流程变量\",");
						}else if(ysType==2){
							sb.append("\"typeName\":\"静态值\",");
						}
						sb.append("\"value\":\""+ysValue+"\"}");
						// Each element is compared with the last element of the list, so no comma
						// follows the final row.
						if(!e.equals(elist.get(elist.size()-1))){
							sb.append(",");
						}
					}
				}
			}
		}

		sb.append("]}");
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getOutputParameter() {
		request.getParameter("activityId");
		WorkflowPackage model=this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		sb.append("\"total\":");
		sb.append("\"\"");
		sb.append(",");
		sb.append("\"rows\":[");
		
		if(process!=null){
			Activity activity=this.getCopyActivityModel();
			SubFlow subFlow=(SubFlow)activity.getImplementation();
		    List<ActualParameter> list=subFlow.getOutputActualParamers();
			String outputStructId=activity.getOutputStructDID();
			//根据结构id找到结构元素
			TypeDeclaration tp=model.getTypeDeclaration(outputStructId);
			SchemaType st=(SchemaType)tp.getType();
			if(st!=null){
				List<SchemaElement> elist=st.getSchemaElements();
				if(elist!=null&&elist.size()>0){
					for(SchemaElement e:elist){
						String name=e.getName();
						int ysType=2;
						String ysValue="";
						sb.append("{\"structId\":\""+name+"\",");
						if(list!=null&&list.size()>0){
							for(ActualParameter parameter:list){
								String defaultValue=parameter.getDefaultValue();
								String value=parameter.getValue();
								String structId=parameter.getStructId();
								if(name.equals(structId)){
									//如果为静态值
									if(defaultValue!=null&&defaultValue.trim().length()!=0){
										ysType=2;
										ysValue=defaultValue;
									}else{
										ysType=1;
										// A blank or unknown value yields no field and leaves the
										// displayed value empty.
										DataField field=this.getDataField(process, value);
										if(field!=null){
											ysValue=field.getName();
										}
										
									}
								}
							}
						}
						
						sb.append("\"type\":\""+ysType+"\",");
						if(ysType==1){
							sb.append("\"typeName\":\"流程变量\",");
						}else if(ysType==2){
							sb.append("\"typeName\":\"静态值\",");
						}
						sb.append("\"value\":\""+ysValue+"\"}");
						if(!e.equals(elist.get(elist.size()-1))){
							sb.append(",");
						}
					}
				}
			}
		}

		sb.append("]}");
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first data field whose name or id equals the given text. Returns null for blank
	 * input or when nothing matches.
	 */
	public DataField getDataField(WorkflowProcess process,String name){
		if(name==null||name.trim().length()==0){
			return null;
		}
		DataField field=null;
		List datafields=process.getDataFields();
		for(int i=0;i<datafields.size();i++){
			DataField f=(DataField)datafields.get(i);
			if(f.getName().equals(name)||f.getId().equals(name)){
				field=f;
			 		break;
			}
		}
		return field;
	}
	
	/**   
	 * @Title: getLogicActivityByType 
	 * @Description: 编辑时取当前复制的活动，添加时按类型新建活动，供页面显示
	 * @return String    
	 */
	public String getLogicActivityByType() {
		String activityId=request.getParameter("activityId");
		String type=request.getParameter("type");
		request.getParameter("containerId");
		this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		try {			
	        if(process!=null){	                
	            //编辑
	            if(activityId!=null&&activityId.trim().length()>0){
		            Activity logicActivity= this.getCopyActivityModel();
		            if(logicActivity!=null){
		                request.setAttribute("logicActivity", logicActivity);		                
		                logicActivity.getSingleAvailableActInsFlag();
		            }
	            //添加
	            }else{
	                 if(type!=null&&type.trim().length()>0){
	                     String name_type=this.getNameAndType(type);
	                     //用下划线进行分割，截取活动名称和活动类型的值。
	                     String name=name_type.substring(0,name_type.indexOf("_"));
	                     String typeValue=name_type.substring(name_type.indexOf("_")+1);
	                     // The id is the current time in milliseconds as text.
	                     String id=System.currentTimeMillis()+"";
	                     if(typeValue!=null&&typeValue.trim().length()>0){
	                         Activity newAct=new Activity(id, name);
	                         // A non-numeric typeValue throws NumberFormatException here. The
	                         // catch prints it and the page is still returned with no activity
	                         // set.
	                         newAct.setRouteType(RouteType.valueToType(Integer.valueOf(typeValue)));	
	                         // Type 2 starts with descXpression "1", type 3 allows multiple
	                         // instances, and type 4 starts with an AND join.
	                         if("2".equals(typeValue)){
	                             newAct.setDescXpression("1");
	                         }else if("3".equals(typeValue)){
	                             newAct.setSingleAvailableActInsFlag(false);
	                         }else if("4".equals(typeValue)){
	                             TransitionRestriction restriction=new TransitionRestriction();
	                             Join join=new Join();
	                             join.setType(JoinType.AND);
	                             restriction.setJoin(join);
	                             newAct.setTransitionRestriction(restriction);
	                         }
	                         request.setAttribute("logicActivity", newAct);
	                     }                        
	                 }                
	            }
	        }        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }        
	     return "logicActivity"; 
	}
    
	public String autoLoadLogicActBasicInfo(){
		String type=request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		if(type!=null&&type.trim().length()>0){
            request.getParameter("activityId");

            Activity activity=this.getCopyActivityModel();
            if(activity==null){
            	activity=this.getCopyActivity();
            	Activity cloneActivity=activity.cloneActivity();
            	// The single-instance flag is copied onto the clone explicitly after
            	// cloneActivity.
            	cloneActivity.setSingleAvailableActInsFlag(activity.getSingleAvailableActInsFlag());
            	// The session keeps the clone under ACTIVITY_MODEL_COPY, while the request
            	// attribute set below receives the activity it was cloned from.
            	request.getSession().setAttribute(ACTIVITY_MODEL_COPY, cloneActivity);
            }
            if(activity!=null){
                request.setAttribute("logicActivity", activity);
            }
            
            // The type parameter doubles as the view name, and a blank type returns null.
            return type;
		}
		return null;		
	}
	
	public String getLogicActivityAdvPro() {	    	    
	    String activityId=request.getParameter("activityId");
	    request.getParameter("type");
	    request.getParameter("processdid");
	    request.getParameter("containerId");

	    try {            
	        if(activityId!=null&&activityId.trim().length()>0){
	            Activity logicActivity=this.getCopyActivityModel();
	            if(logicActivity!=null){
	            	if(logicActivity.getPreCondition()!=null){
	            		// This overwrites the condition value on the activity from
	            		// getCopyActivityModel with its display form, not on a copy.
	            		// updateLogicActivityAdvancePro turns names back into conditions when
	            		// saving, so the two must stay paired.
	            		logicActivity.getPreCondition().setValue(ConvertDisplayStr.displayStr(this.convertCondition2Name(logicActivity.getPreCondition().getValue())));
	            	}
	            	if(logicActivity.getPostCondition()!=null){
	            		logicActivity.getPostCondition().setValue(ConvertDisplayStr.displayStr(this.convertCondition2Name(logicActivity.getPostCondition().getValue())));
	            	}
	                request.setAttribute("logicActivity", logicActivity);
	                String takeMethod=logicActivity.getDescXpression();
	                if(takeMethod==null){
	                    // An activity with no descXpression is shown as completeAND.
	                    takeMethod="completeAND";
	                }
	                request.setAttribute("takeMethod", takeMethod);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
	    return "logicActAdvPro";
	}
	
	/**   
	 * @Title: updateLogicActivityBasicPro 
	 * @Description: 修改某个Activity的基本信息并保存(从type中区分活动类型)
	 * @return String    
	 */
	public String updateLogicActivityBasicPro(){
	    String id=request.getParameter("input001");
	    String name=request.getParameter("input002");
	    String desc=request.getParameter("inputTextArea002");	    
	    String excuteMethod=request.getParameter("excuteMethod");
	    String type=request.getParameter("type");
	    
	    request.getParameter("activityId");
        request.getParameter("processdid");
        request.getParameter("containerId");
	    
    
        Activity activity=this.getCopyActivityModel();
	    if(activity!=null){
	        if(id!=null&&id.trim().length()>0){
	            activity.setId(id);
	        }
	        if(name!=null&&name.trim().length()>0){
	            activity.setName(name);
	        }
	        //描述为空的情况下，无法清除之前描述信息，将描述信息置为空。
	        if(desc!=null&&desc.trim().length()>0){
	            activity.setDescription(desc);
	        }else{
	            activity.setDescription("");
	        }
	        if(excuteMethod!=null&&excuteMethod.trim().length()>0){
	        	// The join is set only for the type JoinAct, and it replaces the whole transition
	        	// restriction with one holding just the new join. Integer.valueOf throws on
	        	// non-numeric input, and nothing here catches it.
	        	if(type!=null&&type.equals("JoinAct")){
	        		TransitionRestriction tr=new TransitionRestriction();
		            Join join=new Join();
		        	join.setType(JoinType.valueToType(Integer.valueOf(excuteMethod)));
		        	tr.setJoin(join);
		        	activity.setTransitionRestriction(tr);
	        	}
	        }
	        request.setAttribute("logicActivity", activity);
	    }
        return null;
	}

   
    /**   
     * @Title: updateLogicActivityAdvancePro 
     * @Description: 修改某个Activity的高级信息并保存(从type中区分活动类型)
     * @return String    
     */
    public String updateLogicActivityAdvancePro(){
        request.getParameter("excuteMethod");
        String startCond=request.getParameter("inputTextArea001");
        String endCond=request.getParameter("inputTextArea002");
        String takeMethod=request.getParameter("takeMethod");
        String actIns=request.getParameter("checkBoxGroup001_0");
        request.getParameter("type");
        
        request.getParameter("activityId");
        request.getParameter("processdid");
        request.getParameter("containerId");
        
        Activity activity=this.getCopyActivityModel();	    	    
        if(activity!=null){
            /***********修改多例或者单例流程实例***********/
            if(actIns!=null&&actIns.trim().length()>0){
                if("1".equals(actIns)){
                    activity.setSingleAvailableActInsFlag(true);
                }else{
                    activity.setSingleAvailableActInsFlag(false);
                }
            }else{
                activity.setSingleAvailableActInsFlag(false);
            }
            /***修改活动的前置条件***/
            if(startCond!=null&&startCond.trim().length()>0){
            	Condition cond=new BasicCondition();
                cond.setType(ConditionType.EXPRESSION);
                // The placeholder ----#&#---- is turned back into a double quote before names are
                // converted back to condition form.
                cond.setValue(this.convertName2Condition(startCond.replaceAll("----#&#----", "\"")));
                activity.setPreCondition(cond);
            }else{
            	// A blank field replaces the old condition with an empty BasicCondition, which
            	// clears it.
            	Condition cond=new BasicCondition();
                activity.setPreCondition(cond);
            }
            /***修改活动的后置条件***/
            if(endCond!=null&&endCond.trim().length()>0){
            	Condition postCond=new BasicCondition();
                postCond.setType(ConditionType.EXPRESSION);
                postCond.setValue(this.convertName2Condition(endCond.replaceAll("----#&#----", "\"")));
                activity.setPostCondition(postCond);
            }else{
            	Condition postCond=new BasicCondition();
                activity.setPostCondition(postCond);
            }
            /***修改活动的执行方式***/
            if(takeMethod!=null&&takeMethod.trim().length()>0){
                // Codes 1 to 4 map to the names getLogicActivityAdvPro reads back. Any other code
                // leaves the current value.
                if("1".equals(takeMethod)){
                    activity.setDescXpression("completeAND");
                }else if("2".equals(takeMethod)){
                    activity.setDescXpression("terminate"); 
                }else if("3".equals(takeMethod)){
                    activity.setDescXpression("completeOR");
                }else if("4".equals(takeMethod)){
                    activity.setDescXpression("completeBranch");
                }
            }
            request.setAttribute("logicActivity", activity);
        }
        return null;
    }
    
	/**
	 * Combined update. Unlike the split methods, a blank description, condition or checkbox keeps
	 * the previous value, and the join is set for any type. Condition text is converted without
	 * restoring the quote placeholder, and takeMethod is stored as sent.
	 */
	public String updateLogicActivity(){
	    
		String id=request.getParameter("input001");
		String name=request.getParameter("input002");
		String desc=request.getParameter("inputTextArea002");
		
		String excuteMethod=request.getParameter("excuteMethod");
		
		String startCond=request.getParameter("inputTextArea001");
		// Both the description and the post-condition are read from inputTextArea002.
		String endCond=request.getParameter("inputTextArea002");
		String takeMethod=request.getParameter("takeMethod");
		String actIns=request.getParameter("checkBoxGroup001_0");
		String type=request.getParameter("type");
		
		request.getParameter("activityId");
		request.getParameter("processdid");
		request.getParameter("containerId");
		
	    Activity activity=this.getCopyActivityModel();
	    
	    if(activity!=null){
		    if(id!=null&&id.trim().length()>0){
		        activity.setId(id);
		    }
		    if(name!=null&&name.trim().length()>0){
		        activity.setName(name);
		    }
		    if(desc!=null&&desc.trim().length()>0){
		        activity.setDescription(desc);
		    }
		    if(excuteMethod!=null&&excuteMethod.trim().length()>0){
		    	TransitionRestriction tr=new TransitionRestriction();
		        Join join=new Join();
		    	join.setType(JoinType.valueToType(Integer.valueOf(excuteMethod)));
		    	tr.setJoin(join);
		    	activity.setTransitionRestriction(tr);
		    }
		    if(type!=null&&type.trim().length()>0){
		        
		    }
		    /***********设置多例或者单例流程实例***********/
		    if(actIns!=null&&actIns.trim().length()>0){
		        if("1".equals(actIns)){
		            activity.setSingleAvailableActInsFlag(true);
		        }else{
		            activity.setSingleAvailableActInsFlag(false);
		        }
		    }
		    /***设置活动的前置条件***/
		    if(startCond!=null&&startCond.trim().length()>0){
		    	Condition cond=new BasicCondition();
		        cond.setType(ConditionType.EXPRESSION);
		        cond.setValue(this.convertName2Condition(startCond));
		        activity.setPreCondition(cond);
		    }
		    /***设置活动的后置条件***/
		    if(endCond!=null&&endCond.trim().length()>0){
		    	Condition postCond=new BasicCondition();
		        postCond.setType(ConditionType.EXPRESSION);
		        postCond.setValue(this.convertName2Condition(endCond));
		        activity.setPostCondition(postCond);
		    }
		    /***设置活动的执行方式***/
		    if(takeMethod!=null&&takeMethod.trim().length()>0){
		        activity.setDescXpression(takeMethod);
		    }
		    
		    request.setAttribute("logicActivity", activity);
	    }
	    
		return null;
	}
	
	public String loadActivityLineBasicInfo(){
		request.getParameter("type");
		String transitionId=request.getParameter("transitionId");
		
		String processdid=request.getParameter("processdid");
		String containerId=request.getParameter("containerId");
		
		WorkflowPackage model=this.getWorkflowPackage();
		if(model!=null){
			if(processdid!=null&&processdid.trim().length()>0){
				WorkflowProcess wp=model.getWorkflowProcess(processdid);
				if(wp!=null){
					if(transitionId!=null&&transitionId.trim().length()>0){
						// The transition is looked up within the given container of the process.
						Transition transitionLine=getTransition(wp, transitionId, containerId);
						if(transitionLine!=null){
			                request.setAttribute("transitionLine", transitionLine);
			                request.setAttribute("condition", this.convertCondition2Name(transitionLine.getCondition().getValue()));
			                // Flags are passed to the page as "1" or "0".
			                request.setAttribute("isGoBack", transitionLine.isGoBack()?"1":"0");
			                request.setAttribute("isOriginalPF", transitionLine.isOriginalPF()?"1":"0");
			            }
					}
				}
			}
		}
		// The view name is returned whether or not a transition was found.
		return "ActivityLine";
	}

}
