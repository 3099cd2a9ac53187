/* Stand-in for the workflow engine (not in this repository): the substitute service, the logged-on user's
   substitutes in WF_SUBSTITUTE. */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.substitute.MFSubstituteService;
import com.gallarel.api.substitute.ScopeType;
import com.gallarel.api.substitute.SubstituteItem;
import com.gallarel.api.substitute.SubstituteType;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SubstituteServiceImpl implements MFSubstituteService {
	private final MFUser user;

	public SubstituteServiceImpl(MFUser user) {
		this.user = user;
	}

	private String userId() throws MFException {
		if (user == null) {
			throw new MFException(401, "no user is logged on");
		}
		return user.getUserId();
	}

	public SubstituteItem getSubstituteItem(String id) throws MFException {
		List items = query("ID = ?", null, id);
		if (items.isEmpty()) {
			throw new MFFoundationException("substitute item does not exist: " + id);
		}
		return (SubstituteItem) items.get(0);
	}

	/** The user's items that match a condition on WF_SUBSTITUTE columns. */
	public List querySubstituteItems(String queryExp, String sortFilter) throws MFException {
		return query("USER_ID = ?" + (queryExp == null || queryExp.trim().length() == 0 ? "" : " AND (" + queryExp + ")"), sortFilter, userId());
	}

	private List query(final String where, final String order, final Object param) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				String sql = "SELECT * FROM WF_SUBSTITUTE WHERE " + where + (order == null || order.trim().length() == 0 ? ""
						: (order.trim().toUpperCase().startsWith("ORDER BY") ? " " : " ORDER BY ") + order);
				List result = new ArrayList();
				for (Map<String, Object> row : JdbcSupport.query(conn, sql, param)) {
					SubstituteItem item = new SubstituteItem();
					item.setId((String) row.get("ID"));
					item.setUserId((String) row.get("USER_ID"));
					item.setSubstitutorId((String) row.get("SUBSTITUTOR_ID"));
					item.setSubstitutorName((String) row.get("SUBSTITUTOR_NAME"));
					item.setPdid((String) row.get("PROCESS_DEF_ID"));
					item.setProcessName((String) row.get("PROCESS_NAME"));
					item.setAdid((String) row.get("ACTIVITY_DEF_ID"));
					item.setActivityName((String) row.get("ACTIVITY_NAME"));
					item.setSubstituteType(SubstituteType.valueToType(ProcessInstanceStore.intValue(row.get("SUBSTITUTE_TYPE"))));
					item.setScopeType(ScopeType.valueToType(ProcessInstanceStore.intValue(row.get("SCOPE_TYPE"))));
					item.setValidFromDate(ProcessInstanceStore.time(row.get("VALID_FROM")));
					item.setValidToDate(ProcessInstanceStore.time(row.get("VALID_TO")));
					result.add(item);
				}
				return result;
			}
		});
	}

	public String createSubstituteItem(final SubstituteItem item) throws MFException {
		final String owner = item.getUserId() == null ? userId() : item.getUserId();
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				refuseDuplicate(conn, item, owner);
				item.setId(item.getId() == null ? UUID.randomUUID().toString() : item.getId());
				JdbcSupport.update(conn, "INSERT INTO WF_SUBSTITUTE (ID, USER_ID, SUBSTITUTOR_ID, SUBSTITUTOR_NAME, PROCESS_DEF_ID, PROCESS_NAME,"
						+ " ACTIVITY_DEF_ID, ACTIVITY_NAME, SUBSTITUTE_TYPE, SCOPE_TYPE, VALID_FROM, VALID_TO, LAST_MODIFIED_DATE)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP(3))",
						item.getId(), owner, item.getSubstitutorId(), item.getSubstitutorName(), item.getPdid(), item.getProcessName(),
						item.getAdid(), item.getActivityName(), value(item.getSubstituteType()), value(item.getScopeType()),
						item.getValidFromDate(), item.getValidToDate());
				return null;
			}
		});
		return item.getId();
	}

	public void updateSubstituteItem(final SubstituteItem item) throws MFException {
		final String owner = item.getUserId() == null ? userId() : item.getUserId();
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				refuseDuplicate(conn, item, owner);
				JdbcSupport.update(conn, "UPDATE WF_SUBSTITUTE SET SUBSTITUTOR_ID = ?, SUBSTITUTOR_NAME = ?, PROCESS_DEF_ID = ?, PROCESS_NAME = ?,"
						+ " ACTIVITY_DEF_ID = ?, ACTIVITY_NAME = ?, SUBSTITUTE_TYPE = ?, SCOPE_TYPE = ?, VALID_FROM = ?, VALID_TO = ?,"
						+ " LAST_MODIFIED_DATE = CURRENT_TIMESTAMP(3) WHERE ID = ?",
						item.getSubstitutorId(), item.getSubstitutorName(), item.getPdid(), item.getProcessName(), item.getAdid(),
						item.getActivityName(), value(item.getSubstituteType()), value(item.getScopeType()), item.getValidFromDate(),
						item.getValidToDate(), item.getId());
				return null;
			}
		});
	}

	public void deleteSubstituteItems(final List ids) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				for (Iterator it = ids.iterator(); it.hasNext();) {
					JdbcSupport.update(conn, "DELETE FROM WF_SUBSTITUTE WHERE ID = ?", it.next());
				}
				return null;
			}
		});
	}

	/** A user's substitute stands once for a scope (its process and activity) and a substitutor: another one is error 701. */
	private static void refuseDuplicate(Connection conn, SubstituteItem item, String owner) throws MFException {
		if (!JdbcSupport.query(conn, "SELECT ID FROM WF_SUBSTITUTE WHERE USER_ID = ? AND SCOPE_TYPE = ? AND PROCESS_DEF_ID <=> ?"
				+ " AND ACTIVITY_DEF_ID <=> ? AND SUBSTITUTOR_ID <=> ? AND NOT (ID <=> ?)", owner, value(item.getScopeType()), item.getPdid(),
				item.getAdid(), item.getSubstitutorId(), item.getId()).isEmpty()) {
			throw new MFException(701, "the substitute item already exists");
		}
	}

	private static Integer value(SubstituteType t) {
		return t == null ? SubstituteType.SUBSTITUTE.getValue() : t.getValue();
	}

	private static Integer value(ScopeType t) {
		return t == null ? ScopeType.ALL.getValue() : t.getValue();
	}
}
