/* Stand-in for the workflow engine (not in this repository): ServiceManager (Spring bean "matrixService"),
   answers the module requests the program sends: IOrganization (role catalogs and roles), ProcessTmpl
   (transitions that leave an activity of a process definition) and ActivityIns (move an activity instance on). */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.identity.MFUser;

import org.springframework.stereotype.Service;

@Service("matrixService")
public class ServiceManager {
	private static final ServiceManager instance = new ServiceManager();

	public static ServiceManager getInstance() {
		return instance;
	}

	public ServiceResponse handleRequest(ServiceRequest request) {
		try {
			return handle(request);
		} catch (MFException e) {
			throw new IllegalStateException(request.getModule() + "." + request.getService() + " failed: " + e.getMessage(), e);
		}
	}

	private ServiceResponse handle(ServiceRequest request) throws MFException {
		ServiceResponse response = new ServiceResponse();
		String call = request.getModule() + "." + request.getService();
		if ("IOrganization.GetSubRoleCatalogInfosOfRoleCatalog".equals(call)) {
			response.setReturnData("RoleCatalogInfos", new IdentityServiceImpl().getSubRoleCatalogInfosOfRoleCatalog(request.getInputParameter("CatalogId")));
		} else if ("IOrganization.GetSubRoleInfosOfRoleCatalog".equals(call)) {
			response.setReturnData("RoleInfos", new IdentityServiceImpl().getSubRoleInfosOfRoleCatalog(request.getInputParameter("CatalogId")));
		} else if ("ProcessTmpl.GetAvailableTransitionsOfStartProc".equals(call)) {
			BasicMFExecutionService service = new BasicMFExecutionService();
			response.setReturnData("AvailableTransitions",
					service.getAvailableTransitionsOfAct(null, request.getInputParameter("pdid"), request.getInputParameter("adid"), null));
		} else if ("ActivityIns.TransitActivityIns".equals(call)) {
			BasicMFExecutionService service = serviceOf(request);
			service.forceFinishActIns(request.getInputParameter("aiid"), request.getInputParameter("followingTdid"), null, null);
		} else {
			throw new MFException("unknown engine service " + call);
		}
		return response;
	}

	/** An execution service acting for the request's session, else for its user. */
	private static BasicMFExecutionService serviceOf(ServiceRequest request) throws MFException {
		BasicMFExecutionService service = new BasicMFExecutionService();
		if (request.getSessionId() != null) {
			try {
				service.restoreLogon(request.getSessionId());
				return service;
			} catch (MFException e) {
				// the session has ended: act for the request's user
			}
		}
		MFUser user = request.getWFUser();
		if (user == null) {
			throw new MFException(401, "request " + request.getService() + " names no user");
		}
		service.signon(user.getUserId(), user.getDepIds(), null, user.getRoleIds());
		return service;
	}
}
