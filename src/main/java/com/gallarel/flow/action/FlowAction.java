/*
 * Serves the flow diagram editor. It turns the flow package kept in the HTTP session under
 * ActionConstants.FLOW_MODEL into a JavaScript object literal for drawing, writes the positions
 * and transitions the client posts back into that model, and publishes, saves, releases or
 * discards it. loadDiagrambyPtid loads the session package once from the template service, and the
 * later calls work on its first process or on the activity set named by the container id. Saving
 * applies saveDiagramInfo first, then goes through FlowService or the template store on a fresh
 * DBHelper connection. A custom-mode save of a running process instance also moves that instance
 * onto the new template. Results go back to the caller as strings through setResult.
 */
package com.gallarel.flow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.db.TemplateDBStore;
import com.gallarel.engine.service.async.AsyncServiceConstants;
import com.gallarel.engine.service.async.AsyncServiceRequest;
import com.gallarel.engine.service.async.MDBMessageSender;
import com.gallarel.extention.DBHelper;
import com.gallarel.flow.service.FlowService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.transition.Position;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.transition.TransitionReference;
import com.gallarel.template.object.transition.TransitionRestriction;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FlowAction extends ActivityAction {

    /**
     * Passing null keeps the ptid of the loaded process in the output.
     */
    public String loadDiagram() {
        return loadDiagrambyPtid(null);
    }

    /**
     * Builds the drawing data for the container named by the action's container type and id. It
     * stores the string with setResult and also returns it. A non-null newPtid is written as the
     * 'ptid' value in place of the loaded process's own template id.
     */
    public String loadDiagrambyPtid(String newPtid) {

        HttpServletRequest request = super.getRequest();
        String mode = request.getParameter("mode");
        String pdid = request.getParameter("pdid");
        String ptid = request.getParameter("ptid");
        String adid = getContainerId();
        String piid = request.getParameter("piid");
        String fromDB = request.getParameter("fromDB");

        // The text "null" sent for a missing instance id is treated as absent, so no running data
        // is loaded.
        if("null".equals(piid)){
        	piid = null;
        }

        MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
        WorkflowPackage pkg= null;
        // fromDB=true, in any case, skips the session copy. The package is then reloaded from the
        // template service and replaces the one stored in the session.
        if(!"true".equalsIgnoreCase(fromDB)){
        	pkg = (WorkflowPackage) request.getSession()
        			.getAttribute(ActionConstants.FLOW_MODEL);
        }

        if (pkg == null) {
            // A ptid wins over a pdid. A pdid alone resolves to the latest process template of
            // that definition. With neither, pkg stays null, null is stored under FLOW_MODEL, and
            // the keySet call below throws NullPointerException.
            if (ptid != null && ptid.trim().length() > 0 && !"null".equals(ptid)) {
                pkg = service.getTemplateService().getPkgTemplate(ptid);
            } else if (pdid != null && pdid.trim().length() > 0) {
                ptid = service.getTemplateService().getLatestProcessTemplateByDID(pdid).getPTID();
                pkg = service.getTemplateService().getPkgTemplate(ptid);
            }
            //store the model into the session
            request.getSession().setAttribute(ActionConstants.FLOW_MODEL, pkg);
        }

        // Only the package's first process is drawn. Its PTID replaces the ptid request value in
        // the output.
        String id = (String) pkg.getWorkflowProcesses().keySet().iterator().next();

        WorkflowProcess process = pkg.getWorkflowProcess(id);
        ptid = process.getPTID();

        // In custom mode, the session's process is passed to reLayoutDiagram before its activity,
        // transition and swimline lists are read below.
        if ("custom".equals(mode)) {
            CustomDiagramHelper helper = new CustomDiagramHelper();
            helper.reLayoutDiagram(process);
        }

        //Load the running data
        HashMap actStatus = new HashMap();
        HashMap aiids = new HashMap();
        // Instances come oldest first by RECEIVED_DATE, and each put overwrites the last. So an
        // activity that ran several times shows the status and aiid of its latest instance: with
        // two instances of activity A, the second one received is the one kept. Quotes in piid are
        // doubled before piid goes into the query condition.
        if (piid != null && piid.trim().length() > 0) {
            List actInses = service.queryActivityInses(" PROCESS_INS_ID = '" + piid.replace("'", "''") + "' ", " ORDER BY RECEIVED_DATE ASC", false);
            Iterator iter = actInses.iterator();
            while (iter.hasNext()) {
                ActivityInstance actIns = (ActivityInstance) iter.next();
                actStatus.put(actIns.getAdid(), actIns.getStatus().getValue());
                aiids.put(actIns.getAdid(), actIns.getAiid());
            }
        }

        List activities = null;
        List transitions = null;
        List swimlines = null;

        // Any other container type leaves all three lists null. convertSwimlines accepts null, but
        // convertActivities and convertTransitions call iterator() on null and throw.
        if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())) {
            activities = process.getActivities();
            transitions = process.getTransitions();
            swimlines = process.getSwimlines();
        } else if (ActionConstants.CONTAINER_SUBPROCESS_TYPE.equals(this.getContainerType())) {
            ActivitySet activitySet = process.getActivitySet(adid);
            activities = activitySet.getActivities();
            transitions = activitySet.getTransitions();
            swimlines = activitySet.getSwimlines();
        }

        // The output is a JavaScript object literal, not strict JSON: strings are single-quoted
        // and nested keys are unquoted. Without an instance it reads like
        // {'pdid':'P1','ptid':'T1','activities':[...],'transitions':[...],'swimlines':[],'status':'...'}.
        StringBuffer value = new StringBuffer();
        value.append("{");
        value.append("'pdid':");
        // escapeJsString turns a null pdid into the text null, so the value reads 'null'.
        value.append("'" + escapeJsString(pdid) + "'");
        value.append(",'ptid':");

        if (newPtid != null)
            value.append("'" + newPtid + "'");
        else
            value.append("'" + ptid + "'");

        value.append(",'activities':");
        String actsValue = convertActivities(activities, actStatus, aiids);
        value.append(actsValue);

        value.append(",'transitions':");
        String transValue = convertTransitions(transitions);
        value.append(transValue);

        value.append(",'swimlines':");
        String swimlinesValue = convertSwimlines(swimlines);
        value.append(swimlinesValue);
        //put the publication status of the model
        value.append(",'status':'");
        // The status comes from the package, not from the process. A null status is written as
        // 'null'.
        String status = pkg.getPublicationStatus();
        value.append(status + "'");

        value.append("}");

        // The same string is kept as the action result and returned, so callers may use either
        // one.
        super.setResult(value.toString());

        return value.toString();
    }

    /**
     * Escapes s for a quoted JavaScript string placed in HTML. Characters below 0x20, both quote
     * marks, the backslash, less-than, greater-than, ampersand and the two Unicode line and
     * paragraph separators become a backslash-u escape with four hex digits. For example,
     * less-than is 0x3c and gets two padding zeros. A null s gives the four letters null, not an
     * empty string.
     */
    private static String escapeJsString(String s) {
        if (s == null)
            return "null";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // A char has at most four hex digits, so padding to four always gives exactly
                // four.
                for (int k = hex.length(); k < 4; k++)
                    sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Joins each activity's literal with commas inside brackets, in list order. An empty list
     * gives []. isFirst leaves out the comma before the first element.
     */
    private String convertActivities(List activities, Map actInsStatus, Map aiids) {
        StringBuffer value = new StringBuffer();

        value.append("[");
        boolean isFirst = true;
        Iterator iter = activities.iterator();
        while (iter.hasNext()) {
            if (!isFirst) {
                value.append(",");
            }
            Activity activity = (Activity) iter.next();
            String actValue = convertActivity(activity, actInsStatus, aiids);
            value.append(actValue);
            isFirst = false;
        }
        value.append("]");

        return value.toString();
    }

    /**
     * Writes the id, the aiid when the instance map has one, the wrapped name, x and y, the status
     * value and a type name, in that order.
     */
    private String convertActivity(Activity activity, Map actInsStatus, Map aiids) {
        StringBuffer value = new StringBuffer();

        value.append("{");
        value.append("id:");
        value.append("'" + activity.getId() + "'");
        // aiid appears only for activities that ran in the given process instance. Without a piid
        // the map is empty and the key is left out.
        if (aiids.containsKey(activity.getId())) {
            value.append(",aiid:");
            value.append("'" + aiids.get(activity.getId()) + "'");
        }
        value.append(",name:");
        value.append("'" + convertActName(activity.getName()) + "'");
        value.append(",x:");
        value.append(activity.getXPOS());
        value.append(",y:");
        value.append(activity.getYPOS());
        value.append(",status:");
        // The status is written unquoted. It is 0 when the activity has no instance in the map.
        if (actInsStatus.containsKey(activity.getId())) {
            value.append(actInsStatus.get(activity.getId()));
        } else {
            value.append("0");
        }
        value.append(",type:");
        String actType = "";
        CustomDiagramHelper helper = new CustomDiagramHelper();
        // The first matching test decides the type. So a start or end activity is never tagged
        // split, join or condition, and the helper's classification is checked before the
        // activity-type and implementation-type values. An implementation type other than 3 or 2
        // leaves the type as an empty string.
        if (activity.isStart())
            actType = "StartAct";
        else if (activity.isEnd())
            actType = "StopAct";
        else if (helper.getActivityType(activity) == CustomDiagramHelper.SPLIT)
            actType = "SplitAct";
        else if (helper.getActivityType(activity) == CustomDiagramHelper.JOIN)
            actType = "JoinAct";
        else if (helper.getActivityType(activity) == CustomDiagramHelper.CONDITION)
            actType = "ConditionAct";
        else if (activity.getActivityType().getValue() == 2)
            actType = "BlockAct";
        else {
            int implType = activity.getImplementationType().getValue();
            if (implType == 3) {
                actType = "SubflowAct";
            } else if (implType == 2) {
                // Within implementation type 2, only start mode 2 gives HumanTask, and any other
                // start mode gives AutomaticAct.
                if (activity.getStartMode().getValue() == 2)
                    actType = "HumanTask";
                else
                    actType = "AutomaticAct";
            }
        }
        value.append("'" + actType + "'");
        value.append("}");

        return value.toString();
    }

    /**
     * Wraps the name into label lines of about ten width units. Each character in the range U+0391
     * to U+FFE5 counts 2 and any other counts 1. When a character pushes the count past 10, the
     * current line is closed without it and it opens the next line. The last character is the
     * exception: it always joins the current line. A blank name gives an empty string.
     */
    private String convertActName(String name) {
        if (name == null || name.trim().length() == 0)
            return "";

        int length2 = name.length();
        String chinese = "[\u0391-\uFFE5]";
        String s;
        int i = 0;
        List strs = new ArrayList();
        int lineLength = 0;
        StringBuffer lineStr = new StringBuffer();
        // Trace for the twelve letters abcdefghijkl. The count reaches 10 at j. k makes 11, so
        // abcdefghij is closed and k starts a new line at 1. l is last and is appended, giving
        // [abcdefghij, kl]. With eleven letters the eleventh is last, so the result is one line of
        // width 11.
        while (i < length2) {
            s = name.substring(i, i + 1);
            if (s.matches(chinese))
                lineLength = lineLength + 2;
            else
                lineLength = lineLength + 1;
            if (i == length2 - 1) {
                lineStr.append(s);
                strs.add(lineStr.toString());
            } else if (lineLength > 10) {
                strs.add(lineStr.toString());
                lineStr = new StringBuffer();
                // The count restarts at the width of the character that opens the new line, so a
                // wide character starts it at 2.
                lineLength = s.matches(chinese) ? 2 : 1;
                lineStr = new StringBuffer();
                lineStr.append(s);
            } else {
                lineStr.append(s);
            }
            i++;
        }

        StringBuffer actFullName = new StringBuffer();
        // Several lines get two leading line breaks and one after each line. The backslash-n pairs
        // are written as text, and the JavaScript string reading turns them into line breaks. For
        // example, [abcdefghij, kl] gives \n\nabcdefghij\nkl\n, with each line escaped.
        if (strs.size() > 1) {
            actFullName.append("\\n\\n");
            for (i = 0; i < strs.size(); i++) {
                String lineValue = (String) strs.get(i);
                actFullName.append(escapeJsString(lineValue));
                actFullName.append("\\n");
            }
        } else {
            // A non-blank name always yields at least one line, because the last character adds
            // the current line. So get(0) exists here.
            actFullName.append(escapeJsString((String) strs.get(0)));
        }

        return actFullName.toString();
    }

    /**
     * Uses the same comma joining as convertActivities. Unlike convertSwimlines, a null list
     * throws here.
     */
    private String convertTransitions(List transitions) {
        StringBuffer value = new StringBuffer();

        value.append("[");
        boolean isFirst = true;
        Iterator iter = transitions.iterator();
        while (iter.hasNext()) {
            if (!isFirst) {
                value.append(",");
            }
            Transition transition = (Transition) iter.next();
            String transitionValue = convertTransition(transition);
            value.append(transitionValue);
            isFirst = false;
        }
        value.append("]");

        return value.toString();
    }

    /**
     * A null swimline list gives [].
     */
    private String convertSwimlines(List swimlines) {
        StringBuffer value = new StringBuffer();

        value.append("[");
        boolean isFirst = true;
        if (swimlines != null) {
            Iterator iter = swimlines.iterator();
            while (iter.hasNext()) {
                if (!isFirst) {
                    value.append(",");
                }
                Swimline swimline = (Swimline) iter.next();
                String swimlineValue = convertSwimline(swimline);
                value.append(swimlineValue);
                isFirst = false;
            }
        }
        value.append("]");

        return value.toString();
    }

    /**
     * Writes the id, the trimmed and escaped name ('' for none), the from and to activity ids, and
     * the bend points in list order. A transition with no points gives points:[], and a null point
     * list throws.
     */
    private String convertTransition(Transition transition) {
        StringBuffer value = new StringBuffer();

        value.append("{");
        value.append("id:");
        value.append("'" + transition.getId() + "'");
        value.append(",name:");
        if (transition.getName() == null)
            value.append("''");
        else
            value.append("'" + escapeJsString(transition.getName().trim()) + "'");
        value.append(",fromActId:");
        value.append("'" + transition.getFromDID() + "'");
        value.append(",toActId:");
        value.append("'" + transition.getToDID() + "'");
        value.append(",points:[");
        List points = transition.getPoints();
        boolean isFirst = true;
        Iterator iter = points.iterator();
        Position position;
        while (iter.hasNext()) {
            position = (Position) iter.next();
            if (!isFirst) {
                value.append(",");
            }
            value.append("{");
            value.append("x:");
            value.append(position.getX());
            value.append(",y:");
            value.append(position.getY());
            value.append("}");
            isFirst = false;
        }
        value.append("]");
        value.append("}");

        return value.toString();
    }

    private String convertSwimline(Swimline swimline) {
        StringBuffer value = new StringBuffer();

        value.append("{");
        value.append("id:");
        value.append("'" + swimline.getId() + "'");
        value.append(",name:");
        // A null name is written as 'null', because escapeJsString returns that text.
        value.append("'" + escapeJsString(swimline.getName()) + "'");

        // Orientation value 1 gives VSwimline. Every other value gives HSwimline.
        int typeValue = swimline.getOrienType().getValue();
        String type = "HSwimline";
        if (typeValue == 1)
            type = "VSwimline";

        value.append(",type:");
        value.append("'" + type + "'");
        value.append(",x:");
        value.append(swimline.getX());
        value.append(",y:");
        value.append(swimline.getY());
        value.append(",width:");
        value.append(swimline.getWidth());
        value.append(",height:");
        value.append(swimline.getHeight());
        value.append("}");

        return value.toString();
    }

    /**
     * Drops self-loops, prunes split references, applies the posted layout, validates, and then
     * marks the session package released and saves it. The result is the validation report,
     * "false" on a failed save, or the package TID.
     */
    public void publishDiagram() {

        HttpServletRequest request = super.getRequest();

        WorkflowProcess process = getProcessModel();

        //Remove the self transitions
        List transitions = process.getTransitions();
        List newTrans = new ArrayList();
        Iterator iter = transitions.iterator();
        while (iter.hasNext()) {
            Transition transition = (Transition) iter.next();
            if (!transition.getFromDID().equals(transition.getToDID())) {
                newTrans.add(transition);
            }
        }
        process.setTransitions((ArrayList) newTrans);

        //Remove the invalid transition references
        List acts = process.getActivities();
        // For each activity whose restriction has a split, references to transitions the process
        // no longer has are dropped. If any kept reference points to a self-loop, those references
        // are dropped as well. Activities without a restriction or a split are skipped.
        iter = acts.iterator();
        while (iter.hasNext()) {
            Activity activity = (Activity) iter.next();
            TransitionRestriction restriction = activity.getTransitionRestriction();
            if (restriction == null)
                continue;
            Split split = restriction.getSplit();
            if (split == null)
                continue;

            //remove the self-connected transition reference
            boolean hasSelfConnect = false;
            List validRefs = new ArrayList();
            List references = split.getTransitionReferences();
            Iterator iter2 = references.iterator();
            while (iter2.hasNext()) {
                TransitionReference reference = (TransitionReference) iter2.next();
                String transitionId = reference.getDID();
                Transition transition = process.getTransition(transitionId);
                if (transition != null) {
                    validRefs.add(reference);
                }
                if (transition != null && transition.getFromDID().equals(transition.getToDID())) {
                    hasSelfConnect = true;
                }
            }

            if (hasSelfConnect) {
                List refs = new ArrayList();
                Iterator iter21 = validRefs.iterator();
                while (iter21.hasNext()) {
                    TransitionReference reference = (TransitionReference) iter21.next();
                    String transitionId = reference.getDID();
                    Transition transition = process.getTransition(transitionId);
                    // This loop runs only over validRefs, whose transitions were found above, so
                    // transition is non-null here.
                    if (!transition.getFromDID().equals(transition.getToDID())) {
                        refs.add(reference);
                    }
                }
                split.setTransitionReferences(refs);
                restriction.setSplit(split);
                activity.setTransitionRestriction(restriction);
            } else {
                split.setTransitionReferences(validRefs);
                restriction.setSplit(split);
                activity.setTransitionRestriction(restriction);
            }
        }

        CustomDiagramHelper helper = new CustomDiagramHelper();
        iter = acts.iterator();
        while (iter.hasNext()) {
            Activity activity = (Activity) iter.next();
            if (helper.getActivityType(activity) != CustomDiagramHelper.SPLIT
                    && helper.getActivityType(activity) == CustomDiagramHelper.CONDITION) {

            }
        }

        // Applies the client's posted positions, transitions and swimlines before validation, so
        // validation sees the layout and transition set as the client has them. The transition
        // list is rebuilt from the posted ids.
        this.saveDiagramInfo();

        //Check the process validation
        ProcessValidationHelper validationHelper = new ProcessValidationHelper();
        List list = validationHelper.validateProcess(process);

        String mode = request.getParameter("mode");
        // Custom mode ignores the validation outcome and always goes on to publish. Otherwise any
        // failed check stops publishing, and the result is the report from
        // validationHelper.validate.
        if (!"custom".equals(mode) && list != null && list.size() > 0) {
            //validation error here: the failed checks, {validations:[{desc, location}, ...]}
        	super.setResult(validationHelper.validate(process));
        } else {

            WorkflowPackage flowPkg = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);

            //Papulate Model Status
            flowPkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.RELEASED);
            flowPkg.setPublicationStatus(PublicationStatus.RELEASED.toString());
            flowPkg.setStatus(3);

            //Papulate Process Status
            String pdid = (String) flowPkg.getWorkflowProcesses().keySet().iterator().next();
            process = flowPkg.getWorkflowProcess(pdid);

            // When the process includes a start node, the start activity becomes the target of the
            // first transition leaving the initial activity. Without such a transition the start
            // activity is left unchanged.
            if (process.isIncludeStartNode()) {
                String initialId = process.getInitialActivityDID();
                Transition transition = this.getOutTransitions(initialId);
                if (transition != null) {
                    Activity startAct = super.getProcessModel().getActivity(transition.getToDID());
                    process.setStartActivityDID(startAct.getId());
                }
            }

            MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
            // The current user becomes the package owner before the package is written.
            flowPkg.setOwner(service.getMFUser().getUserId());

            try {
                // saveDiagram2 applies flowContent again and then saves. On failure, publishing
                // stops with the result "false", but the released status and owner set above stay
                // on the session package.
                this.saveDiagram2();
            } catch (Exception e) {
                e.printStackTrace();
                super.setResult("false");
                return;
            }

            // Overwrites the result that saveWorkflowPackage set with the package TID as read
            // after the save.
            super.setResult(flowPkg.getPkgTID());
        }
    }

    /**
     * With a non-blank ptid, cancels that template's published status and deletes the
     * MoFlowBizInfo rows of each of its process instances, then reports "true". Any exception
     * reports "false". A blank ptid leaves the result as it was.
     */
    public void releaseDiagram() {

        HttpServletRequest request = super.getRequest();

        getProcessModel();

        String processTID = request.getParameter("ptid");
        try {
        	 if(processTID != null && processTID.trim().length()>0) {
                 MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
	        	// The published status is cancelled before the business rows are deleted. If the
	        	// query or a delete fails afterwards, the cancellation stays and the result is
	        	// "false".
	        	service.getTemplateService().cancelPublishedStatus(processTID);
	        	
	            DataService dataService  = (DataService)MFormContext.getService("DataService");
	             
	            //获取所有的流程实例
	            String sql = "select PROCESS_INS_ID from wf_ins_process where process_tmpl_id='"+processTID.replace("'", "''")+"'";
	
	            // Each process instance id returned drives one delete. An empty result deletes
	            // nothing but still reports "true".
	            List list = dataService.querySqlList(sql, null, null);
	            if(list!=null&&list.size()>0){
	            	for(int i=0;i<list.size();i++){
	            		dataService.executeDelete("delete from office.flow.MoFlowBizInfo where piid='"+list.get(i)+"'",null);
	              }
	            }
	            
	            super.setResult("true");
        	 }

        } catch (Exception ee) {
        	ee.printStackTrace();
        	try {
				super.setResult("false");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

    }

    /**
     * Returns the first transition, in list order, that leaves adid, or null if there is none.
     * Only one is returned even when the activity has several outgoing transitions.
     */
    private Transition getOutTransitions(String adid){
        List transitions = super.getProcessModel().getTransitions();
        Iterator iter = transitions.iterator();
        while(iter.hasNext()){
            Transition transition = (Transition)iter.next();
            if(transition.getFromDID().equals(adid)) return transition;
        }

        return null;
    }

    /**
     * Copies the client's diagram, posted as JSON in flowContent with activities, transitions and
     * swimlines arrays, into the session's process or, for a subprocess container, into its
     * activity set. A missing key makes getString throw JSONException.
     */
    public void saveDiagramInfo(){
        HttpServletRequest request = super.getRequest();
        String flowContent = request.getParameter("flowContent");
        JSONObject jsonObj = JSONObject.fromObject(flowContent);
        WorkflowProcess process = this.getProcessModel();
        String adid = this.getContainerId();
        ActivitySet activitySet = null;
        if(ActionConstants.CONTAINER_SUBPROCESS_TYPE.equals(this.getContainerType())){
            activitySet = process.getActivitySet(adid);
        }

        //for activity
        String actList = jsonObj.getString("activities");
        JSONArray actArr = JSONArray.fromObject(actList);
        if(actArr == null || "[]".equals(actArr)){
        	
        }else{
            for(int i=0;i<actArr.size();i++){
                JSONObject actObj = actArr.getJSONObject(i);
                String id = actObj.getString("id");
                int x = actObj.getInt("x");
                int y = actObj.getInt("y");
                // An activity id the container lacks gives a null activity, and the setter call
                // throws NullPointerException. Non-integer or missing x and y make getInt throw
                // first.
                if(ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())){
                    Activity activity = process.getActivity(id);
                    activity.setXPOS(x);
                    activity.setYPOS(y);
                }else{
                    Activity activity = activitySet.getActivity(id);
                    activity.setXPOS(x);
                    activity.setYPOS(y);
                }
            }
        }

        //just save the used transitions including all transition points
        List newTrans = new ArrayList();
        String transitions = jsonObj.getString("transitions");
        Set transitionIds = new HashSet();
        JSONArray transitionArr = JSONArray.fromObject(transitions);
        if(actArr == null || "[]".equals(actArr)){

        }else{
            for(int i=0;i<transitionArr.size();i++){
                JSONObject transitionObj = transitionArr.getJSONObject(i);
                String transitionId = transitionObj.getString("id");
                transitionIds.add(transitionId);
                String points = transitionObj.getString("points");
                JSONArray pointsArr = JSONArray.fromObject(points);
                // Each transition's point list is rebuilt from the posted points in order,
                // replacing its old bends. An empty points array gives an empty list.
                List pointList = new ArrayList();
                if(pointsArr == null || "[]".equals(pointsArr)){

                }else{
                    for(int k=0;k<pointsArr.size();k++){
                        JSONObject pointObj = pointsArr.getJSONObject(k);
                        int x = pointObj.getInt("x");
                        int y = pointObj.getInt("y");
                        Position position = new Position(x, y);
                        pointList.add(position);
                    }
                }
                Transition transition = null;
                if(ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())){
                    transition = process.getTransition(transitionId);
                    // Ids unknown to the container are skipped, so the new list holds only
                    // existing transitions that the client still shows.
                    if(transition == null) continue;

                    transition.setPoints(pointList);
                    newTrans.add(transition);
                }else if(ActionConstants.CONTAINER_SUBPROCESS_TYPE.equals(this.getContainerType())){
                    transition = activitySet.getTransition(transitionId);
                    if(transition == null) continue;
                    
                    transition.setPoints(pointList);
                    newTrans.add(transition);
                }
            }
        }
       
        // The container's transition list is replaced as a whole, so any transition the client did
        // not post is dropped from the model.
        if(ActionConstants.CONTAINER_SUBPROCESS_TYPE.equals(this.getContainerType())){
            activitySet.setTransitions((ArrayList)newTrans);
        }else{
            process.setTransitions((ArrayList)newTrans);
        }

        //for swimlines
        String swimlines = jsonObj.getString("swimlines");
        JSONArray swimlineArr = JSONArray.fromObject(swimlines);
        if(swimlineArr == null || "[]".equals(swimlineArr)){

        }else{
            for(int i=0;i<swimlineArr.size();i++){
                JSONObject swimlineOjb = swimlineArr.getJSONObject(i);
                String swimlineId = swimlineOjb.getString("id");
                int x = swimlineOjb.getInt("x");
                int y = swimlineOjb.getInt("y");
                int width = swimlineOjb.getInt("width");
                int height = swimlineOjb.getInt("height");
                
                Swimline swimline = null;
                if(ActionConstants.CONTAINER_SUBPROCESS_TYPE.equals(this.getContainerType())){
                    swimline = activitySet.getSwimline(swimlineId);
                }else{
                    swimline = process.getSwimline(swimlineId);
                }
                // Swimlines the container lacks are skipped. Swimlines that were not posted keep
                // their old bounds and stay in the model, unlike transitions.
                if(swimline == null) continue;
                
                swimline.setX(x);
                swimline.setY(y);
                swimline.setWidth(width);
                swimline.setHeight(height);
            }
        }
    }

    /**
     * Reports a failure only through the result "false" and the printed stack trace. Nothing is
     * rethrown, despite the throws clause.
     */
    public void saveDiagram() throws Exception {

        try {
            this.saveDiagram2();
        } catch (Exception e) {
            e.printStackTrace();
            super.setResult("false");
            return;
        }
    }
        
    /**
     * Layout comes first, so the posted positions and transitions are in the session package when
     * saveWorkflowPackage stores it.
     */
    public void saveDiagram2() throws Exception{
        this.saveDiagramInfo();
     
        this.saveWorkflowPackage();
    }

    /**
     * Saves through FlowService, passing the request, component id, new activity ids and update
     * flag, then updates the catalog entry of the containerId request parameter. The old package
     * TID is read before the save so that the previous template package can be deleted afterwards.
     */
    public void saveWorkflowPackage() throws Exception{
        HttpServletRequest request = super.getRequest();
        String mode = request.getParameter("mode");
        String piid = request.getParameter("piid");

        String mid = request.getParameter("containerId");
    	
        WorkflowPackage pkg = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
        String oldPkgTid = pkg.getPkgTID();
        
        FlowService flowService = (FlowService)MFormContext.getService("FlowService");
                
        String result = flowService.saveWorkflowPackage(mode,piid,getRequest(),getComponentId(),getNewAdids(),isUpdateIns());
        
        //修改目录表内的catalogtype。
        flowService.updateCatalog(mid);
        
        //Clear the template history package
        if(!"custom".equals(mode) && !oldPkgTid.startsWith("c_")){
             Connection conn = null;
             try{
                 // initConnection closes this thread's DBHelper connection and opens a new one.
                 // Closing it directly below leaves the closed connection in DBHelper's slot, and
                 // getConnection replaces it on its next call because isClosed is true.
                 DBHelper.initConnection();
                 conn = DBHelper.getConnection();
                 TemplateDAO.getTemplateStore().deletePackageByPtid(oldPkgTid, conn);
             }finally{
                 if(conn != null){
                     try{conn.close();}catch(Exception e){}
                 }
             }
        }
        
        setResult(result);
        
    }

    /**
     * Uploads the session package as a new template on one connection and sets the new process
     * template id as the result. In custom mode with a process instance, that instance, its
     * activity instances and its tasks are moved to the new template on the same connection.
     */
    public void saveWorkflowPackage(String mode, String piid) throws Exception {
        HttpServletRequest request = super.getRequest();

        MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");

        WorkflowPackage pkg = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
        WorkflowProcess processDef = (WorkflowProcess)pkg.getWorkflowProcesses().values().iterator().next();
        // The package header takes the version of the first process.
        pkg.getRedefinableHeader().setVersion(processDef.getRedefinableHeader().getVersion());

        CustomDiagramHelper helper = new CustomDiagramHelper();
        String oldPkgTid = pkg.getPkgTID();
        // The TID is cleared before the upload. oldPkgTid keeps it for the c_ tests and for the
        // cancellation below.
        pkg.setPkgTID(null);
        // In custom mode, or when the old TID starts with c_, the process is re-laid out and put
        // back under its own id in the process map.
        if("custom".equals(mode) || (oldPkgTid != null && oldPkgTid.startsWith("c_"))){
            helper.reLayoutDiagram(processDef);
            pkg.getWorkflowProcesses().put(processDef.getId(), processDef);
        }

        String newPtid =null;
        Connection conn = null;
        try{
             DBHelper.initConnection();
             conn = DBHelper.getConnection();
             // Auto-commit is off, so the upload and the instance upgrade are committed by the
             // commit calls here and in createInstances rather than statement by statement.
             conn.setAutoCommit(false);

             PackageTemplateStore store = StoreFactory.getTemplateStore();

             WorkflowProcess process = null;
             boolean isCustom = false;
             if ("custom".equals(mode)) {
                 isCustom = true;
                 process = (WorkflowProcess) pkg.getWorkflowProcesses().values().iterator().next();
                 // The custom process's validity is set to end one second before now.
                 process.getProcessHeader().setValidTo(new Date(System.currentTimeMillis() - 1000));
                 pkg.getWorkflowProcesses().put(process.getId(), process);
             }

             newPtid = store.uploadTemplate(isCustom, pkg, service.getMFUser().getUserId(), conn);
             // The upgrade runs only in custom mode with a usable piid, meaning not blank and not
             // the text null. Order matters: the activity id mapping between the old and new
             // template is read before the instance rows move to the new template. Activity
             // instances and tasks are then remapped with that mapping.
             if("custom".equals(mode) && piid != null && piid.trim().length() > 0 && !"null".equals(piid)){
                 ProcessInstanceStore processStore = ProcessInstanceDAO.getProcessInstanceStore();

                 TemplateDBStore templateStore = TemplateDAO.getTemplateStore();

                 ProcessInstanceVO processIns = processStore.getProcessInsByIdForQuery(piid, conn);
                 String oldPtid = processIns.getPtid();
                 WorkflowProcess newProcess = templateStore.getProcessTempl(newPtid, conn);
                 String newPkgTid = newProcess.getPackageTID();
                 Map actIdsMapping = processStore.getActIdMapping(oldPtid,newPtid,conn);
                 processStore.upgradeProcessInstancesOfPI(piid,oldPtid,newPtid,oldPkgTid,newPkgTid, conn);
                 processStore.upgradeActivityInstancesOfPI(piid,newPtid,actIdsMapping,conn);
                 processStore.upgradeTasksOfPI(piid,newPtid,actIdsMapping,conn);

                 // createInstances receives newPtid in its oldPtid parameter, and the uploaded
                 // process as the definition whose transitions it follows.
                 if(super.isUpdateIns()){
                     createInstances(process,newPtid,getComponentId(),piid,conn);
                 }
             }

             // This commit covers the upload and any upgrade. createInstances may already have
             // committed part of that work on this connection.
             conn.commit();

             conn.setAutoCommit(false);
            //在进行重新布局后，会对原版本模板进行覆盖更新。

             if(!"custom".equals(mode) || oldPkgTid.startsWith("c_")){
                 TemplateDAO.getTemplateStore().cancelPublishedPackageModel(service.getMFUser().getUserId(),oldPkgTid,conn);
             }

             conn.commit();
        }finally{
             if(conn != null){
                 try{conn.close();}catch(Exception e){}
             }
        }
        
        super.setResult(newPtid);
    }

    /**
     * Within a running instance, sends a request to complete the activity instance before the
     * latest instance of curAdid. It then deletes instance rows received since then, except those
     * of the new activity ids, and re-links the curAdid instance as a parallel item. Returns
     * quietly when curAdid has no instance. Any other failure, including an empty transition list,
     * is rethrown as RuntimeException.
     */
    private void createInstances(WorkflowProcess processDef,String oldPtid, String curAdid, String piid,Connection conn){

        try {
            ActivityInstanceStore activityStore = ActivityInstanceDAO.getActivityInstanceStore();
            // Gets the latest instance of curAdid under the given template. That instance's
            // from-instance is taken as the previous activity instance.
            String curAiid= activityStore.getLatestActIIDByIds(piid,oldPtid,curAdid,conn);
            if(curAiid == null || curAiid.trim().length() == 0) return;
            ActivityInstance actIns = activityStore.getActivityInsById(curAiid, false,conn);
            String preAiid = actIns.getFromActInsId();
            ActivityInstance preActIns = activityStore.getActivityInsById(preAiid, false,conn);
            preActIns.getAiid();
            preActIns.getAtid();

            // Commits on the caller's connection, so the upload and upgrade from
            // saveWorkflowPackage are committed before the transition request is sent.
            conn.commit();

            // Captured before the request is sent. deleteOldActInsInfos removes only rows received
            // at or after this moment.
            Timestamp curTime = new Timestamp(System.currentTimeMillis());
            
            String followingTdid = null;

            //Complete the first activity instance
            AsyncServiceRequest newRequest = new AsyncServiceRequest();
            // The request goes to the transition queue and asks the ActivityIns module's
            // TransitActivityIns service to move on from preAiid. The string concatenation turns a
            // null preAiid into the text null.
            newRequest.setQueueType(AsyncServiceConstants.QUEUE_TRANSITIONQUEUE);
            newRequest.setWFUser(MFormContext.getUser());
            newRequest.setModule("ActivityIns");
            newRequest.setService("TransitActivityIns");
            newRequest.setInputParameter("aiid",preAiid+"");
            if(followingTdid != null && followingTdid.trim().length() > 0){
                newRequest.setInputParameter("followingTdid", followingTdid);
            }
            MDBMessageSender.send(newRequest);

            conn.commit();

            // Keeps the instances of the activities in getNewAdids. All other instances of this
            // process instance received since curTime are deleted.
            deleteOldActInsInfos(piid,this.getNewAdids(),curTime,conn);

            // Only the first transition leaving the previous activity is followed. The ATID of its
            // target gives the latest instance id, splitAiid. An activity without outgoing
            // transitions makes get(0) throw.
            List toTransitions = getTransitionsByFrom(processDef,preActIns.getAdid());
            Transition toTransition = (Transition)toTransitions.get(0);
            String splitAtid = processDef.getActivity(toTransition.getToDID()).getATID();
            String splitAiid = activityStore.getLatestActIID(piid, splitAtid ,conn);

            // Likewise, the first transition entering curAdid supplies the FROM_TRANSITION_DID
            // written below.
            List fromTransitions2 = getTransitionsByTo(processDef,curAdid);
            Transition transition2 = (Transition)fromTransitions2.get(0);
            updateActInsInfos(curAiid,preAiid,splitAiid,transition2.getId(), conn);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks instance aiid as a parallel item: PARALLEL_ID becomes parallId, FROM_ACT_INS_ID
     * becomes fromActInsId and FROM_TRANSITION_DID becomes fromTranDid. createInstances passes the
     * previous instance as parallId and the split target's instance as fromActInsId. An
     * SQLException becomes MFFoundationException, and the statement is closed either way.
     */
    private void updateActInsInfos(String aiid,String parallId,String fromActInsId, String fromTranDid, Connection conn)throws MFFoundationException{
        PreparedStatement stmt = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE WF_INS_ACTIVITY SET PARALLEL_ID = ?, FROM_ACT_INS_ID=?,FROM_TRANSITION_DID=?,IS_PARALLEL_ITEM=1 ");
            sql.append(" WHERE ACTIVITY_INS_ID = ? ");

            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, parallId);
            stmt.setString(2, fromActInsId);
            stmt.setString(3, fromTranDid);
            stmt.setString(4, aiid);

            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new MFFoundationException("Unable to update activity instance exptected timestamp of #" + aiid);
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the tasks, then the activity instances, of process instance piid received at or
     * after curTime whose activity definition id is none of adids. The filter joins one inequality
     * per id with AND: for [A1, A2] it reads ACTIVITY_DEF_ID<>'A1' AND ACTIVITY_DEF_ID<>'A2'. An
     * empty list leaves the parentheses empty, which SQL rejects as a syntax error.
     */
    private void deleteOldActInsInfos(String piid, List adids, Timestamp curTime, Connection conn)throws MFFoundationException{
        PreparedStatement stmt = null;
        try {
            StringBuffer sql = new StringBuffer();
            StringBuffer adidsFilter = new StringBuffer();
            for(int i=0;i<adids.size();i++){
                String adid = (String)adids.get(i);
                if(i>0) adidsFilter.append(" AND ");
                adidsFilter.append(" ACTIVITY_DEF_ID<>'" + adid + "' ");
            }
            
            //1)Delete the tasks of these activity instances.
            sql.append("DELETE FROM WF_INS_TASK WHERE PROCESS_INS_ID=? AND RECEIVED_DATE>=? AND  ");
            sql.append(" (");
            sql.append(adidsFilter.toString());
            sql.append(") ");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, piid);
            stmt.setTimestamp(2, curTime);

            stmt.executeUpdate();
            // The first statement is closed here because stmt is reassigned below. The finally
            // block only sees the second statement.
            stmt.close();

            //2)delete the activity instances
            sql = new StringBuffer();
            sql.append("DELETE FROM WF_INS_ACTIVITY WHERE PROCESS_INS_ID=? AND RECEIVED_DATE>=? AND  ");
            sql.append(" (");
            sql.append(adidsFilter.toString());
            sql.append(") ");

            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, piid);
            stmt.setTimestamp(2, curTime);
            
            System.out.println("piid:" + piid + ",adids:" + adidsFilter + ",time:" + curTime);

            stmt.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
            throw new MFFoundationException("Unable to delete activity instances");
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns all transitions of the process that leave fromAdid, in list order, or an empty list.
     * A null fromAdid throws.
     */
    private List getTransitionsByFrom(WorkflowProcess process, String fromAdid){
        List list = new ArrayList();

        List transitions = process.getTransitions();
        Iterator iter = transitions.iterator();
        while(iter.hasNext()){
            Transition transition = (Transition)iter.next();
            if(fromAdid.equals(transition.getFromDID())){
                list.add(transition);
            }
        }

        return list;
    }
    
    /**
     * Returns all transitions entering the given id, here named fromAdid, in list order, or an
     * empty list.
     */
    private List getTransitionsByTo(WorkflowProcess process, String fromAdid){
        List list = new ArrayList();

        List transitions = process.getTransitions();
        Iterator iter = transitions.iterator();
        while(iter.hasNext()){
            Transition transition = (Transition)iter.next();
            if(fromAdid.equals(transition.getToDID())){
                list.add(transition);
            }
        }

        return list;
    }

    /**
     * Drops the session's edited package and the matrix_activity_copy attribute. The next
     * loadDiagram then reloads from the template service, and unsaved changes are lost.
     */
    public void exitDiagram() {
        HttpServletRequest request = super.getRequest();
        request.getSession().removeAttribute("matrix_activity_copy");
        request.getSession().removeAttribute(ActionConstants.FLOW_MODEL);
    }

    /**
     * Deletes activities, with the activity sets of the same ids, from the process or from the
     * container's activity set. It then removes their transitions and the split references to
     * transitions that entered them. Blank ids do nothing.
     */
    public void deleteGroup(){
        HttpServletRequest request = super.getRequest();
        String ids = request.getParameter("ids");
        if (ids == null || ids.trim().length() == 0)
            return;

        if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(this.getContainerType())) {
            String adid = ids;
            // delIds holds every id of the parameter and drives the transition cleanup below,
            // whichever branch removed the activities.
            List delIds = Arrays.asList(adid.split(","));
            int index =adid.indexOf(",");
            if (index > 0) {
                String[] adids = adid.split(",");
                for (int i = 0; i < adids.length; i++) {
                    String id = adids[i];
                    getProcessModel().removeActivity(id);
                    getProcessModel().removeActivitySet(id);
                }
            } else {

                getProcessModel().removeActivity(getComponentId());
                getProcessModel().removeActivitySet(getComponentId());
            }

            List validTrans = new ArrayList();
            List transitions = getProcessModel().getTransitions();
            Iterator iter = transitions.iterator();
            while (iter.hasNext()) {
                Transition transition = (Transition) iter.next();
                // For each transition into a deleted activity, the source activity's split
                // references to that transition are removed, so no split keeps a reference to a
                // transition that is about to go.
                if (delIds.contains(transition.getToDID())) {
                    Activity activity = getProcessModel().getActivity(transition.getFromDID());
                    if (activity != null) {
                        List tranReses = activity.getTransitionRestrictions();
                        Iterator iter2 = tranReses.iterator();
                        while (iter2.hasNext()) {
                            TransitionRestriction tranRes = (TransitionRestriction) iter2.next();
                            if (tranRes.getSplit() != null) {
                                List refes = tranRes.getSplit().getTransitionReferences();
                                Iterator iter3 = refes.iterator();
                                while (iter3.hasNext()) {
                                    TransitionReference ref = (TransitionReference) iter3.next();
                                    getProcessModel().getTransition(ref.getDID());
                                    if (transition.getId().equals(ref.getDID())) {
                                        // Removing from the list being iterated is followed at
                                        // once by break, so iter3 is not advanced after the
                                        // change.
                                        tranRes.getSplit().getTransitionReferences().remove(ref);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Transitions with either end in delIds are dropped, and the rest are kept in
                // order.
                if (delIds.contains(transition.getFromDID()) || delIds.contains(transition.getToDID())) {

                } else
                    validTrans.add(transition);
            }
            // clear and addAll refill the process's own list object rather than replacing it.
            getProcessModel().getTransitions().clear();
            getProcessModel().getTransitions().addAll(validTrans);
        } else {
            String adid = ids;
            List delIds = Arrays.asList(adid.split(","));
            int index =adid.indexOf(",");
            if (index > 0) {
                String[] adids = adid.split(",");
                for (int i = 0; i < adids.length; i++) {
                    String id = adids[i];
                    // Inside a subprocess, the activity is removed from the container's activity
                    // list by object. removeActivitySet still runs on the process for the same id.
                    Activity activity = getProcessModel().getActivitySet(getContainerId()).getActivity(id);
                    getProcessModel().getActivitySet(getContainerId()).getActivities().remove(activity);
                    getProcessModel().removeActivitySet(id);
                }
            } else {
                Activity activity = getProcessModel().getActivitySet(getContainerId()).getActivity(getComponentId());
                getProcessModel().getActivitySet(getContainerId()).getActivities().remove(activity);
                getProcessModel().removeActivitySet(getComponentId());
            }

            List validTrans = new ArrayList();
            List transitions = getProcessModel().getActivitySet(getContainerId()).getTransitions();
            Iterator iter = transitions.iterator();
            while (iter.hasNext()) {
                Transition transition = (Transition) iter.next();
                if (delIds.contains(transition.getToDID())) {
                    Activity activity = getProcessModel().getActivitySet(getContainerId()).getActivity(
                            transition.getFromDID());
                    if (activity != null) {
                        List tranReses = activity.getTransitionRestrictions();
                        Iterator iter2 = tranReses.iterator();
                        while (iter2.hasNext()) {
                            TransitionRestriction tranRes = (TransitionRestriction) iter2.next();
                            if (tranRes.getSplit() != null) {
                                List refes = tranRes.getSplit().getTransitionReferences();
                                Iterator iter3 = refes.iterator();
                                while (iter3.hasNext()) {
                                    TransitionReference ref = (TransitionReference) iter3.next();
                                    getProcessModel().getActivitySet(getContainerId()).getTransition(
                                            ref.getDID());
                                    if (transition.getId().equals(ref.getDID())) {
                                        tranRes.getSplit().getTransitionReferences().remove(ref);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (delIds.contains(transition.getFromDID()) || delIds.contains(transition.getToDID())) {

                } else
                    validTrans.add(transition);
            }
            // Unlike the process branch, the activity set gets a new list object.
            getProcessModel().getActivitySet(getContainerId()).setTransitions(validTrans);
        }
    }
}
