/*
 * Renders a workflow opinion field and collects the opinion a user submits through it. encodeBegin
 * picks a SmartClient or an HTML5 layout. Both layouts query foundation.flow.Comment records for
 * the process instance named in the request, can show an edit box prefilled with a draft, and list
 * earlier submitted comments with an attitude label, department, user and formatted date. decode
 * runs on submit: it builds a new Comment object from the posted text and the current user and
 * appends it to the request attribute commentObjs. The escape helpers quote values placed into HQL
 * literals and HTML, and cleanRepeatData cuts the history down to one comment per user.
 */
package com.gallarel.office;

import com.gallarel.api.MFExecutionService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings come from the CustomComponent properties: B is the date pattern, C is extra CSS for the
 * text cell, D is a flag, and E holds the text "true" to switch to process-type behaviour.
 */
public class ProcessOpinionRRender extends BaseRenderer {
	/**
	 * Chooses the layout per request: HTML5 markup when RenderKitUtils reports an HTML5 context,
	 * otherwise SmartClient script markup. Each branch writes its whole fragment in a single write
	 * call at the end.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if (RenderKitUtils.isHtml5(context)) {
			html5Code(context, component);
		} else {
			smartclientCode(context, component);
		}
	}

	/**
	 * Builds a table. When the field is editable, its first row holds a SmartClient TextAreaItem
	 * prefilled with the user's draft. One or two rows follow for each submitted comment.
	 */
	private void smartclientCode(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		CustomComponent customComponent = (CustomComponent) component;
		String matrix_view_flag = MFormContext.getParameter("matrix_view_flag");
		String adid = customComponent.getPropertyA();
		String formatStyle = customComponent.getPropertyB();
		String textStyle = customComponent.getPropertyC();
		String isAppendStr = customComponent.getPropertyD();
		boolean isAppend = true;
		if ("false".equalsIgnoreCase(isAppendStr)) {
			isAppend = false;
		}
		String isProcessType = customComponent.getPropertyE();
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
		// piid, aiid and adid are read from the request, so the same component shows a different
		// history for each process instance and activity.
		String piid = context.getExternalContext().getRequestParameterMap().get("piid");
		String aiid = context.getExternalContext().getRequestParameterMap().get("aiid");
		String requestAdid = context.getExternalContext().getRequestParameterMap().get("adid");
		// The request adid replaces property A, so the process-type query below filters by the
		// activity named in the URL.
		adid = requestAdid;
		StringBuffer hql = new StringBuffer();
		DataService ds = (DataService) MFormContext.getService("DataService");
		String type = context.getExternalContext().getRequestParameterMap().get("type");
		String processType = context.getExternalContext().getRequestParameterMap().get("processType");
		hql.append("from foundation.flow.Comment a");
		// piid passes through escapeQuery, so any quote in it is doubled and stays inside the HQL
		// literal. isSubmit=1 keeps only submitted comments.
		hql.append(" where a.piid='" + escapeQuery(piid) + "'");
		hql.append(" and a.isSubmit=1");
		// Default mode keys comments by component id in time order. Process-type mode keys them by
		// the request adid and, through the subquery, keeps for each user only rows from that
		// user's highest aiid on this process and activity.
		if (!"true".equalsIgnoreCase(isProcessType)) {
			hql.append(" and a.adid='" + customComponent.getId()
					+ "' order by lastupdate_date asc ");
		} else {
			hql.append(" and a.adid='" + adid + "' ");
			hql.append(" and a.aiid=(select max(b.aiid) from foundation.flow.Comment b");
			hql.append(" where b.piid=a.piid");
			hql.append(" and b.adid=a.adid");
			hql.append(" and b.userId=a.userId) ");
		}
		List<DataObject> list = new ArrayList<DataObject>();
		list = ds.queryList(hql.toString(), null);

		StringBuffer componentRender = new StringBuffer();
		componentRender.append("<table style='width:100%;height:100%;min-height:72px;'>");

		if (canEdit) {
			String contentValue = "";
			String userId = MFormContext.getUser().getUserId();
			// Looks up the current user's unsubmitted draft (isSubmit=0) for this activity
			// instance, newest first. With no draft, the box starts empty.
			DataObject comment = (DataObject) ds.queryObject(
					" from foundation.flow.Comment where aiid='" + escapeQuery(aiid) + "' and userId='" + userId
							+ "' and isSubmit=0 order by lastupdateDate desc ", null);
			if (comment != null) {
				contentValue = comment.getString("contentValue");
			}
			contentValue = RenderKitUtils.convertSpecialCharacter(contentValue);
			componentRender.append("<tr><td colspan='3' style='width:100%;'>");
			componentRender.append("<div id=\"" + customComponent.getId() + "_div\" eventProxy=\"Mform0\"");
			componentRender.append(" class=\"matrixInline\"");
			componentRender.append("\tstyle=\"height: 100%;width:100%;\"></div>");
			componentRender.append("\t<script>");
			// The script creates a TextAreaItem drawn into the div above and registers it with the
			// form object Mform0. The item is named with the component id, which is the key decode
			// looks up.
			componentRender.append(" var " + customComponent.getId() + "=isc.TextAreaItem.create({");
			componentRender.append("ID:" + "\"M" + customComponent.getId() + "\",");
			componentRender.append(" name:\"" + customComponent.getId() + "\",");
			componentRender.append(" editorType:\"TextAreaItem\",");
			componentRender.append(" displayId:\"" + customComponent.getId() + "_div\",");
			componentRender.append(" position:\"relative\",");
			componentRender.append(" height:\"50\",");

			// Each newline becomes a backslash followed by n, so the value stays a single-line
			// JavaScript string literal.
			contentValue = contentValue.replace("\n", "\\n");
			componentRender.append(" value:\"" + contentValue + "\",");
			if (isRequired) {
				componentRender.append(" required:true,");
				componentRender.append(" textBoxStyle:\"textItem  required\",");
			}
			componentRender.append(" autoDraw:true,width:\"100%\"});");
			componentRender.append(" Mform0.addField(" + customComponent.getId() + ");");
			componentRender.append(" </script>");
			componentRender.append("</td></tr>"); 
		}

		// Each submitted comment is rendered in query order, oldest first in default mode.
		if (list != null && list.size() > 0) {
			for (DataObject dbo : list) {
				String subjectValue = dbo.getString("subjectValue");
				// Content is HTML-escaped before output, so markup typed into an opinion is shown
				// as text.
				String contentValue = escapeHtml(dbo.getString("contentValue"));
				String userName = dbo.getString("userName");
				String depName = dbo.getString("depName");
				if (depName == null) {
					depName = "";
				}
				Date lastupdateDateValue = dbo.getDate("lastupdateDate");
				String lastupdateDate = "";
				// Only four patterns are accepted. Any other non-blank pattern logs an error and
				// leaves the date blank, while a blank pattern falls back to yyyy-MM-dd HH:mm.
				if (formatStyle != null && formatStyle.trim().length() > 0) {
					if ("yyyy年MM月dd日 HH时mm分".equals(formatStyle) || "yyyy年MM月dd日".equals(formatStyle)
							|| "yyyy-MM-dd HH:mm".equals(formatStyle) || "yyyy-MM-dd".equals(formatStyle)) {
						SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
						lastupdateDate = sdf.format(lastupdateDateValue);
					} else {
						log.error("日期格式不符合");
					}
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					lastupdateDate = sdf.format(lastupdateDateValue);
				}
				String attitude = "";
				// Subject codes 1 to 5 map to fixed bracketed labels: read, agree, disagree,
				// returned and transferred. Any other code, null included, leaves the label empty.
				if ("1".equals(subjectValue)) {
					attitude = "【已阅】";
				} else if ("2".equals(subjectValue)) {
					attitude = "【同意】";
				} else if ("3".equals(subjectValue)) {
					attitude = "【不同意】";
				} else if ("4".equals(subjectValue)) {
					attitude = "【退回】";
				} else if ("5".equals(subjectValue)) {
					attitude = "【转交】";
				}
				// processType "1" from the request puts the label, the content and a right-aligned
				// department, user and date line into one cell, with the spacing after the label
				// only when a label exists. Any other value uses two rows, the second holding
				// department, user and date in brackets.
				if ("1".equals(processType)) {
					componentRender.append("<tr>");
					if (textStyle != null && textStyle.trim().length() > 0) {
						componentRender.append(
								"<td  align='left'  style=' color: black;" + textStyle + "'>" + attitude + ("".equals(attitude)?"":"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
					} else {
						componentRender.append(
								"<td  align='left' style=' color: black;'>" + attitude + ("".equals(attitude)?"":"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
					}
					if (contentValue != null && contentValue != "null") {
						componentRender.append("<div style='width:100%;text-align:left;'>" + contentValue + "</div>");
					}
					componentRender.append("<div style='text-align:right;'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + depName);
					componentRender
							.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   <span style='color:#0560a6;'>" + userName + "</span>");
					componentRender.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + lastupdateDate + "&nbsp;&nbsp; </div>");
					componentRender.append("</td>");
					componentRender.append("</tr>"); 
				} else {
					componentRender.append("<tr>");
					if (textStyle != null && textStyle.trim().length() > 0) {
						componentRender.append(
								"<td colspan='2' align='left' style='color: #0560a6;" + textStyle + "'>" + attitude + " ");
					} else {
						componentRender
								.append("<td colspan='2' align='left' style='color: #0560a6;'>" + attitude + " ");
					}
					if (contentValue != null && contentValue != "null") {
						componentRender.append(contentValue);
					}
					componentRender.append("</td>");
					componentRender.append("</tr><tr>");

					componentRender.append("<td  style='color: #0560a6;' align='right'>[");
					componentRender.append(depName);
					componentRender.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + userName);
					componentRender.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + lastupdateDate + "]&nbsp;&nbsp;");
					componentRender.append("</td>");
					componentRender.append("</tr>");
				}

			}
		}
		componentRender.append("</table>");
		writer.write(componentRender.toString());
	}

	/**
	 * Builds markup with form-control style classes: a textarea for the editable case and a
	 * history table trimmed per user. When nothing is editable and there are no comments, only an
	 * empty placeholder div is written.
	 */
	private void html5Code(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		CustomComponent customComponent = (CustomComponent) component;
		String matrix_view_flag = MFormContext.getParameter("matrix_view_flag");
		String adid = customComponent.getPropertyA();
		String formatStyle = customComponent.getPropertyB();
		String textStyle = customComponent.getPropertyC();
		String isDisplayDep = customComponent.getPropertyD();
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);

		String taskAssignType = context.getExternalContext().getRequestParameterMap().get("assignType");
		// 指派类型为5时不可编辑
		if ("5".equals(taskAssignType)) {
			canEdit = false;
		}

		// When rendered is false, the textarea is hidden rather than left out.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, customComponent);
		String piid = context.getExternalContext().getRequestParameterMap().get("piid");
		String aiid = context.getExternalContext().getRequestParameterMap().get("aiid");
		String requestAdid = context.getExternalContext().getRequestParameterMap().get("adid");
		StringBuffer hql = new StringBuffer();
		DataService ds = (DataService) MFormContext.getService("DataService");
		String isProcessType = customComponent.getPropertyE();
		hql.append("from foundation.flow.Comment a");
		hql.append(" where a.piid='" + escapeQuery(piid) + "'");
		hql.append(" and a.isSubmit=1");
		// Unlike the SmartClient path, this query always keys by component id, even in
		// process-type mode.
		hql.append(" and a.adid='" + customComponent.getId() + "' order by lastupdate_date asc ");
		List<DataObject> list = new ArrayList<DataObject>();
		list = ds.queryList(hql.toString(), null);
		// 去除同一用户的重复意见，只保留最新一条
		list = cleanRepeatData(list);
		StringBuffer componentRender = new StringBuffer();
		// The table is built when the user may edit outside view mode (matrix_view_flag not
		// "true") or when history exists. Otherwise the else branch writes the empty placeholder.
		if ((canEdit && !"true".equals(matrix_view_flag)) || !list.isEmpty()) {
			componentRender.append("<table style='width:100%;height:100%;min-height:72px;'>");

			if (canEdit && !"true".equals(matrix_view_flag)) {
				String contentValue = "";
				String userId = MFormContext.getUser().getUserId();// 当前用户ID
				// By default the draft is the newest comment for this process and component whose
				// isSubmit is not 2, whoever wrote it. Process-type mode narrows this to the
				// current user's unsubmitted comment.
				String queryHql =" from foundation.flow.Comment where piid='" + escapeQuery(piid) + "' and  adid='" + customComponent
						.getId() + "' and isSubmit<>2  order by lastupdateDate desc ";
				if("true".equalsIgnoreCase(isProcessType)) {
					queryHql = " from foundation.flow.Comment where piid='" + escapeQuery(piid) + "' and userId='" + userId
							+ "' and adid='" + customComponent
							.getId() + "' and isSubmit=0  order by lastupdateDate desc ";
				}
				DataObject comment = (DataObject) ds.queryObject(queryHql, null);
				if (comment != null) {
					contentValue = comment.getString("contentValue");
				}
				componentRender.append("<tr><td colspan=2>");
				componentRender.append("<div class=\"input-group col-md-12\" id=\"" + customComponent.getId()
						+ "_div\" eventProxy=\"Mform0\" style=\"padding-right:0px;resize:none;outline:none;padding-left:0px;height: 100%;width:100%; ");
				// display:none hides the wrapper while keeping the element in the page.
				if (!rendered) {
					componentRender.append(" display: none; ");
				}
				componentRender.append("\">");
				componentRender.append(" <textarea class=\"form-control ");
				if (isRequired) {
					componentRender.append(" required ");
				}
				componentRender
						.append(" \" " + "id=\"" + customComponent.getId() + "\" " + "name=\"" + customComponent.getId() + "\"");
				componentRender.append(" style=\"height: 100%;width:100%;resize:none;\">");
				if (contentValue == null) {
					contentValue = "";
				}
				// The text is HTML-escaped, so a tag such as a closing textarea inside a draft
				// cannot end the element early.
				componentRender.append(escapeHtml(contentValue));
				componentRender.append("</textarea>");
				componentRender.append(" </div>");
				componentRender.append("</td></tr>");
			}

			if (list != null && list.size() > 0) {
				// History is listed when editing is off or in process-type mode. In default mode
				// an editor sees only the textarea.
				if (!canEdit || (canEdit && "true".equalsIgnoreCase(isProcessType))) {
					Set displayUserIds = new HashSet();
					if (!"true".equalsIgnoreCase(isProcessType)) {// 非审批意见列表模式
						List lastList = new ArrayList();// 只显示最新的一条数据
						// Keeps only the element with no successor, which is the newest. For
						// example, comments from A, B and C leave only C's.
						for(Iterator iterator=list.iterator();iterator.hasNext();) {
							Object commentObj = iterator.next();
							if(!iterator.hasNext()) {
								lastList.add(commentObj);
							}
						}
						list=lastList;
					}
					for (DataObject dbo : list) {
						String subjectValue = dbo.getString("subjectValue");
						String contentValue = escapeHtml(dbo.getString("contentValue"));
						// Line breaks are turned into <br/> after escaping, so the inserted tags
						// survive while user markup still shows as text. Only CR LF pairs are
						// converted.
						if (contentValue != null && contentValue.trim().length() > 0) {
							contentValue = contentValue.replaceAll("\r\n","<br/>");
						}
						String userId = dbo.getString("userId");
						//跳过已显示用户的意见，可编辑时也跳过当前用户的意见
						if(canEdit?(userId != null && userId.equals(MFormContext.getUser().getUserId())) || (userId != null && displayUserIds.contains(userId)):(userId != null && displayUserIds.contains(userId))) continue;
						if (userId != null) {
							displayUserIds.add(userId);
						}
						String userName = dbo.getString("userName");
						String depName = dbo.getString("depName");
						Date lastupdateDateValue = dbo.getDate("lastupdateDate");
						String lastupdateDate = "";
						if (formatStyle != null && formatStyle.trim().length() > 0) {
							if ("yyyy年MM月dd日 HH时mm分".equals(formatStyle) || "yyyy年MM月dd日".equals(formatStyle)
									|| "yyyy-MM-dd HH:mm".equals(formatStyle) || "yyyy-MM-dd".equals(formatStyle)) {
								SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
								lastupdateDate = sdf.format(lastupdateDateValue);
							} else {
								log.error("日期格式不符合");
							}
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							lastupdateDate = sdf.format(lastupdateDateValue);
						}
						String attitude = "";
						if ("1".equals(subjectValue)) {
							attitude = "已阅";
						} else if ("2".equals(subjectValue)) {
							attitude = "同意";
						} else if ("3".equals(subjectValue)) {
							attitude = "不同意";
						} else if ("4".equals(subjectValue)) {
							attitude = "退回";
						} else if ("5".equals(subjectValue)) {
							attitude = "转交";
						}
						// size() counts the entries left after trimming, including any that the
						// check above skipped.
						if (list.size() == 1) {
							componentRender.append("<tr>");
							if (attitude != null && attitude.trim().length() > 0) {
								if (textStyle != null && textStyle.trim().length() > 0) {
									componentRender
											.append("<td  class='strCls' colspan=2 style='" + textStyle + ";min-height:36px;padding-left:10px;text-align:left;'>【" + attitude + "】 ");
								} else {
									componentRender
											.append("<td   class='strCls' colspan=2 style='height:36px;padding-left:10px;text-align:left;' >【" + attitude + "】 ");
								}
							} else {
								componentRender.append("<td  class='strCls' colspan=2   style='height:36px;;padding-left:10px;text-align:left;' > ");
							}
							if (contentValue != null && contentValue != "null") {
								componentRender.append(contentValue);
							}
							componentRender.append("</td></tr>"); 
							// A non-blank isDisplayDep other than "true" hides the department and
							// shows only the user name. A blank value or "true" shows the
							// department, then the user. On mobile the name cell has no 85% width.
							if (isDisplayDep != null && isDisplayDep.trim().length() != 0 && !"true".equalsIgnoreCase(isDisplayDep)) {
								if (RenderKitUtils.isMobile()) {
									componentRender
											.append("<tr><td  class='strCls' style='height:36px;color: #0560a6;' align='right'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
													+ userName);
								} else {
									componentRender
											.append("<tr><td  class='strCls' width='85%' style='height:36px;color: #0560a6;' align='right'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
													+ userName);
								}
							} else {
								if (RenderKitUtils.isMobile()) {
									componentRender
											.append("<tr><td  class='strCls' style='height:36px;color: #0560a6;' align='right'>" + depName
													+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + userName);
								} else {
									componentRender
											.append("<tr><td  class='strCls' width='85%' style='height:36px;color: #0560a6;' align='right'>" + depName
													+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + userName);
								}
							}
							// The date sits in a second right-aligned cell beside the name cell.
							componentRender.append("</td><td  class='strCls' style='color: #0560a6;' align='right'>"
									+ lastupdateDate);
							componentRender.append("&nbsp;&nbsp;</td></tr>");
						} else if (list.size() > 1) {
							componentRender.append("<tr>");
							if (attitude != null && attitude.trim().length() > 0) {
								if (textStyle != null && textStyle.trim().length() > 0) {
									componentRender
									.append("<td  class='strCls' colspan=2 style='" + textStyle + ";min-height:36px;padding-left:10px;text-align:left;'>【" + attitude + "】 ");
								} else {
									componentRender
									.append("<td   class='strCls' colspan=2 style='height:36px;padding-left:10px;text-align:left;' >【" + attitude + "】 ");
								}
							} else {
								componentRender
								.append("<td  class='strCls' colspan=2  style='height:36px;;padding-left:10px;text-align:left;' > ");
							}
							if (contentValue != null && contentValue != "null") {
								componentRender.append(contentValue);
							}
							componentRender.append("</td></tr>"); 
							if (isDisplayDep != null && isDisplayDep.trim().length() != 0 && !"true".equalsIgnoreCase(isDisplayDep)) {
								if (RenderKitUtils.isMobile()) {
									componentRender
											.append("<tr><td  class='strCls' style='height:36px;color: #0560a6;' align='right'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
													+ userName);
								} else {
									componentRender
											.append("<tr><td  class='strCls' width='85%' style='height:36px;color: #0560a6;' align='right'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
													+ userName);
								}
							} else {
								if (RenderKitUtils.isMobile()) {
									componentRender
											.append("<tr><td  class='strCls' style='height:36px;color: #0560a6;' align='right'>" + depName
													+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + userName);
								} else {
									componentRender
											.append("<tr><td  class='strCls' width='85%' style='height:36px;color: #0560a6;' align='right'>" + depName
													+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + userName);
								}
							}
							componentRender.append("</td><td  class='strCls' style='color: #0560a6;' align='right'>"
									+ lastupdateDate);
							componentRender.append("&nbsp;&nbsp;</td></tr>");
						}
					}
				}
			}

			componentRender.append("</table>");
		} else {
			componentRender.append("<table style='width:100%;height:100%;min-height:72px;'>");
			componentRender.append("<tr><td colspan=2>");
			componentRender.append("<div class=\"col-md-12\" id=\"" + customComponent.getId()
					+ "_div\" eventProxy=\"Mform0\" style=\"padding-right:0px;resize:none;outline:none;padding-left:0px;height: 100%;width:100%;\">");
			componentRender.append("</div>");
			componentRender.append("</td></tr>"); 
			componentRender.append("</table>");
		}

		writer.write(componentRender.toString());
	}

	/**
	 * Logger for rejected date patterns in both layouts.
	 */
	private static final Log log = LogFactory.getLog("MatrixClient");

	/**
	 * Turns the posted opinion into a new submitted Comment object but does not save it here. It
	 * acts only when the component is editable and rendered, so a read-only or hidden field
	 * contributes nothing.
	 */
	public void decode(MFacesContext context, MUIComponent component) {
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		if (!canEdit) {
			return;
		}
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered) {
			return;
		}
		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext()
				.getRequest();
		String opinionElement = requestParameterMap.get(component.getId());
		String requestAdid = context.getExternalContext().getRequestParameterMap().get("adid");
		String isProcessType = ((CustomComponent) component).getPropertyE();
		String adid = ((CustomComponent) component).getPropertyA();
		// adid is overwritten with the request value, so the equality test below passes whenever a
		// non-blank adid was sent and the field text was posted.
		adid = requestAdid;
		if (requestAdid != null && requestAdid.trim().length() > 0) {
			if (requestAdid.equals(adid) && opinionElement != null) {
				String piid = requestParameterMap.get("piid");
				String aiid = requestParameterMap.get("aiid");
				String attitude = requestParameterMap.get("radioGroup001");// RadioGroup组件的id名称写死
				String commentInfo = requestParameterMap.get(component.getId());
				// One Timestamp is used for both dates, so createdDate and lastupdateDate carry
				// the same instant.
				Date currentDate = new Timestamp(System.currentTimeMillis());
				String userId = MFormContext.getUser().getUserId();
				String userName = MFormContext.getUser().getUserName();
				List depIds = MFormContext.getUser().getDepIds();
				String depId = "";
				// The user's first department id is used. Its name comes from the identity service
				// map built from all the user's department ids, and it stays empty when the user
				// has no departments.
				if (depIds != null && depIds.size() > 0) {
					depId = (String) depIds.get(0);
				}
				String depName = "";
				if (depId != null && depId.trim().length() > 0) {
					MFExecutionService service = this.getExecutionService();
					Map map = service.getIdentityService().getDepIdAndNameMap(depIds);
					depName = (String) map.get(depId);
				}

				// The object is marked isSubmit 1. The later adid set overrides the earlier one,
				// so the stored adid is the component id, matching what the default-mode queries
				// filter on.
				DataObject commentObj = DataObjectHelper.getDataObjectOfEntity("foundation.flow.Comment");
				commentObj.set("piid", piid);
				commentObj.set("aiid", aiid);
				commentObj.set("adid", adid);
				commentObj.set("createdDate", currentDate);
				commentObj.set("lastupdateDate", currentDate);
				commentObj.set("isSubmit", 1);
				commentObj.set("adid", component.getId());
				commentObj.set("userId", userId);
				commentObj.set("userName", userName);
				commentObj.set("depName", depName);
				commentObj.set("contentValue", commentInfo);

				// Components on the same form share one list under commentObjs. The first one
				// creates the list, later ones append to it, and the list is set back on the
				// servlet request.
				List flowComments = (List) MFormContext.getRequestAttribute("commentObjs");
				if(flowComments == null) flowComments = new ArrayList();
				flowComments.add(commentObj);
				request.setAttribute("commentObjs", flowComments);
			}
		}
	}

	/**
	 * Keeps only the last comment per userId in a list ordered oldest first, and returns that same
	 * list changed in place. For each distinct user it walks from the end, spares the first match,
	 * and records the earlier indices in descending order, so each removal leaves the smaller
	 * indices still pointing at the right rows. For example, with users A, B, A, A at 0 to 3,
	 * indices 2 and 0 are removed for A, leaving B and the A from index 3.
	 */
	private List cleanRepeatData(List<DataObject> list) {
		HashSet userIds = new HashSet();
		for (DataObject obj : list) {
			String userId = obj.getString("userId");
			userIds.add(userId);
		}
		Iterator iter = userIds.iterator();
		while (iter.hasNext()) {
			String userId = (String) iter.next();
			boolean isFirst = true;
			List numbers = new ArrayList();
			for (int i = list.size() - 1; i >= 0; i--) {// 最新数据在最后
				DataObject dbo = list.get(i);
				String otherUserId = dbo.getString("userId");
				if (otherUserId.equals(userId)) {
					if (isFirst) {
						isFirst = false;
					} else {
						numbers.add(i);
					}
				}

			}
			for (int n = 0; n < numbers.size(); n++) {// 按下标从大到小删除之前的操作意见信息
				list.remove(((Integer) numbers.get(n)).intValue());
			}
		}
		return list;
	}

	/**
	 * Doubles each single quote so a value stays within a quoted HQL string literal: a'b becomes
	 * a''b. Null is returned as null, which string concatenation then writes as the text null.
	 */
	private static String escapeQuery(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * & is replaced first, so the entities added afterwards are not escaped again: < becomes &lt;,
	 * not &amp;lt;. Null input returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Fetches the execution service stored in the session map under ExecutionService. decode uses
	 * it to look up department names.
	 */
	private MFExecutionService getExecutionService() {
		Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		return (MFExecutionService) map.get("ExecutionService");
	}
}
