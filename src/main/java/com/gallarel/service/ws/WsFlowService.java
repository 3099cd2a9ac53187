/*
 * RPC-style SOAP contract returning a string of flow information for a token.
 */
package com.gallarel.service.ws;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "urn:wsFlowService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface WsFlowService {

	String getFlowInfo(String token);
}
