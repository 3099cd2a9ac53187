/* Stand-in for the workflow engine (not in this repository): MFSubstituteService, written from its callers. */
package com.gallarel.api.substitute;

import com.gallarel.api.MFException;
import java.util.List;

public interface MFSubstituteService {
	SubstituteItem getSubstituteItem(String id) throws MFException;
	List querySubstituteItems(String queryExp, String sortFilter) throws MFException;
	String createSubstituteItem(SubstituteItem item) throws MFException;
	void updateSubstituteItem(SubstituteItem item) throws MFException;
	void deleteSubstituteItems(List ids) throws MFException;
}
