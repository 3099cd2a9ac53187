/*
 * RPC-style SOAP contract returning a string of data information for a token.
 */
package com.gallarel.service.ws;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "urn:wsDataService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface WsDataService {

	String getDataInfo(String token);
}
