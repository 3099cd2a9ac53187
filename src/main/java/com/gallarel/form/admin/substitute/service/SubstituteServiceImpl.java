/*
 * Transactional Spring service that forwards each substitute-item operation to the
 * MFSubstituteService obtained from the given execution service. Only the query method adds logic
 * of its own. It builds a SQL condition fragment from the current user's id and the optional
 * entries of the conditions map, joins the clauses with AND, and passes the fragment with the sort
 * filter. Values are rendered as numbers, date expressions from the database adapter, or
 * quote-escaped literals.
 */
package com.gallarel.form.admin.substitute.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.substitute.MFSubstituteService;
import com.gallarel.api.substitute.SubstituteItem;
import com.gallarel.form.admin.common.adapter.DBFunctionAdapterFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SubstituteServiceImpl implements SubstituteService {

  @Override
  public List querySubstituteItems(MFExecutionService executionService,Map conditions, String sortFilter) {
    List result = null;
    StringBuffer queryBufferString = new StringBuffer();
    MFUser user = executionService.getMFUser();
    String userId = user.getUserId();
    // The user clause always comes first, so its length check is always false here; each later
    // clause prepends " AND " only when something precedes it.
    if (userId != null) {
      if (queryBufferString.length() > 0) {
        queryBufferString.append(" AND ");
      }
      queryBufferString.append("(");
      queryBufferString.append("USER_ID='");
      queryBufferString.append(userId);
      queryBufferString.append("')");
    }
    
    
    // Numeric conditions pass through toSqlNumber, so a value of " 2" is written as 2, and a
    // non-numeric value throws NumberFormatException before any query runs.
    if (conditions.get("scopeType")!=null) {
      if (queryBufferString.length() > 0) {
        queryBufferString.append(" AND ");
      }
      queryBufferString.append("(");
      queryBufferString.append("SCOPE_TYPE = ");
      queryBufferString.append(toSqlNumber(conditions.get("scopeType")));
      queryBufferString.append(")"); 
    }
    if (conditions.get("substituteType")!=null) {
      if (queryBufferString.length() > 0) {
        queryBufferString.append(" AND ");
      }
      queryBufferString.append("(");
      queryBufferString.append("SUBSTITUTE_TYPE = ");
      queryBufferString.append(toSqlNumber(conditions.get("substituteType")));
      queryBufferString.append(")"); 
    }
    // validDate1 and validDate2 bound VALID_FROM from below and above; the database-specific
    // adapter renders each date, receiving true for the lower bound and false for the upper.
    if (conditions.get("validDate1")!=null) {
      if (queryBufferString.length() > 0) {
        queryBufferString.append(" AND ");
      }
      queryBufferString.append("(");
      queryBufferString.append("VALID_FROM >= ");
      queryBufferString.append(DBFunctionAdapterFactory.getDBFunctionAdapter().getDateTime(conditions.get("validDate1")+"", true));
      queryBufferString.append(")"); 
    }
    if (conditions.get("validDate2")!=null) {
      if (queryBufferString.length() > 0) {
        queryBufferString.append(" AND ");
      }
      queryBufferString.append("(");
      queryBufferString.append("VALID_FROM <= ");
      queryBufferString.append(DBFunctionAdapterFactory.getDBFunctionAdapter().getDateTime(conditions.get("validDate2")+"", false));
      queryBufferString.append(")"); 
    }
    
    // The OR is wrapped in parentheses so it does not bind with the preceding AND clauses. An
    // itemName of "O'Neil" yields PROCESS_NAME like '%O''Neil%'. A % or _ inside the value is not
    // escaped and still acts as a wildcard.
    if (conditions.get("itemName")!=null) {
      if (queryBufferString.length() > 0) {
        queryBufferString.append(" AND ");
      }
      queryBufferString.append("(");
      queryBufferString.append("PROCESS_NAME like '%");
      queryBufferString.append(escapeSqlLiteral(conditions.get("itemName")));
      queryBufferString.append("%' OR ");
      queryBufferString.append("ACTIVITY_NAME like '%");
      queryBufferString.append(escapeSqlLiteral(conditions.get("itemName")));
      queryBufferString.append("%'");
      queryBufferString.append(")"); 
    }
    
    MFSubstituteService substituteService = executionService.getSubstituteService();
    // With no user id and no conditions, the fragment passed on is an empty string.
    result = substituteService.querySubstituteItems(queryBufferString.toString(), sortFilter);
    return result;
  }

  // Doubles single quotes so the value cannot leave its SQL string literal
  private String escapeSqlLiteral(Object value) {
    // For example, it's becomes it''s; a null value stays null.
    return value == null ? null : value.toString().replace("'", "''");
  }

  // Renders the value as a plain numeric SQL literal; non-numeric values are rejected
  private String toSqlNumber(Object value) {
    // For example, " 007 " becomes 7 and "1e3" becomes 1000, so only digits, a sign and a decimal
    // point reach the SQL.
    return new BigDecimal(value.toString().trim()).toPlainString();
  }

  /**
   * This method and the remaining ones add no logic; they look up the substitute service and
   * forward their arguments.
   */
  @Override
  public void createSubstituteItem(MFExecutionService executionService,SubstituteItem substitute) {
    MFSubstituteService substituteService = executionService.getSubstituteService();
    substituteService.createSubstituteItem(substitute);
    
  }

  @Override
  public void deleteSubstituteItems(MFExecutionService executionService,List substituteIds) {
    MFSubstituteService substituteService = executionService.getSubstituteService();
    substituteService.deleteSubstituteItems(substituteIds);
  }

  @Override
  public SubstituteItem getSubstituteItem(MFExecutionService executionService,String substituteId) {
    MFSubstituteService substituteService = executionService.getSubstituteService();
    return substituteService.getSubstituteItem(substituteId);
  }

  @Override
  public void updateSubstituteItem(MFExecutionService executionService,SubstituteItem substitute) {
    MFSubstituteService substituteService = executionService.getSubstituteService();
    substituteService.updateSubstituteItem(substitute);
  }
  
}
