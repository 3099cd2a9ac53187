/*
 * Declares queries over users, roles, role catalogs and departments. Every method takes a
 * java.sql.Connection from the caller, and the implementation runs its query on that connection.
 * Results use raw List, Set and HashMap types, so the implementation decides the element types.
 * Callers must check each signature for its exception type, which is either MFException or
 * MFFoundationException.
 */
package com.gallarel.api.identity;

import com.gallarel.api.MFException;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.MFFoundationException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Each implementation supplies the actual queries.
 */
public interface IdentityStore
{
    /**
     * Returns a single MFUser for the id. The implementation decides what happens when the id is
     * unknown.
     */
    public MFUser lookupUser(String userId, Connection connection) throws MFException;

    /**
     * The two role-catalog methods take the same catalog id. One returns the catalog's
     * sub-catalogs and the other returns its roles.
     */
    public List getSubRoleCatalogInfosOfRoleCatalog(String roleCatalogId, Connection connection) throws MFFoundationException;

    public List getSubRoleInfosOfRoleCatalog(String roleCatalogId, Connection connection) throws MFFoundationException;

    public List getUserIdsWithRole(String roleId, String organization, Connection connection) throws MFException;

    /**
     * The Set is raw, so the implementation, not this signature, fixes the type of the ids it
     * accepts and of the users it returns.
     */
    public List lookupUsersByIdSet(Set userIds, Connection connection) throws MFException;

    public List getUserIdsInDepAndRole(String depId, String role, Connection connection) throws MFException;

    public List getUserIdsInCurrentDepAndRole(String depId, String role, Connection connection) throws MFException;

    public List getUserIdsInDep(String depId, Connection connection) throws MFFoundationException;

    public List getAllRoleInfos(Connection connection) throws MFException;

    public List getRoleInfosOfUser(String userId, Connection connection) throws MFException;
    
    public List getDepIdsOfUser(String userId, Connection connection) throws MFException;
    
    public List getSubUserInfosOfDep(String depId, Connection connection) throws MFFoundationException;
    
    public List getSubDepInfosOfDep(String depId, Connection connection) throws MFFoundationException;
    
    /**
     * The three NameMapping methods share one shape: a raw List of ids goes in and a raw HashMap
     * comes out. Because the return type is the concrete HashMap, an implementation must return
     * that class or a subclass.
     */
    public HashMap getUserIdNameMapping(List idList, Connection conn) throws MFFoundationException;
    
    public HashMap getDepIdNameMapping(List idList, Connection conn) throws MFFoundationException;
    
    public HashMap getRoleIdNameMapping(List idList, Connection conn) throws MFFoundationException;
    
    public List getPotentialOwnerInfosByIdList(List idList, Connection conn) throws MFFoundationException;
    
    public List queryRoleInfos(String roleId, String roleName, String roleDesc,Connection conn) throws MFFoundationException;
    
    /**
     * Takes the same three filters as queryRoleInfos. The start and limit values are passed to the
     * implementation, which returns the selected rows wrapped in a Page.
     */
    public Page queryRoleInfosPage(String roleId, String roleName, String roleDesc,int start,int limit,Connection conn) throws MFFoundationException;
    
    public List getTotalDepIds(List idList, String depId, Connection conn) throws MFFoundationException;
    
    public String getParentDepIdOfDep(String depId, Connection conn) throws MFFoundationException;
    
    public String getOrgIdOfUser(String userId, Connection conn) throws MFFoundationException;
    
    public List queryUsers(String filterString, Connection conn) throws MFFoundationException;

    /**
     * Like getUserIdsInCurrentDepAndRole, but with no role filter.
     */
    public List getUserIdsInCurrentDep(String depId, Connection connection)
			throws MFFoundationException;

}
