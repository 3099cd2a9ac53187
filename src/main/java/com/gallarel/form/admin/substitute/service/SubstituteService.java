/*
 * Declares substitute-item operations: query with conditions and a sort filter, create, delete by
 * ids, fetch one and update. Each takes the MFExecutionService that supplies the working
 * substitute service.
 */
package com.gallarel.form.admin.substitute.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.substitute.SubstituteItem;

import java.util.List;
import java.util.Map;

public interface SubstituteService {
  
  List querySubstituteItems(MFExecutionService executionService,Map conditions,String sortFilter);
  
  void createSubstituteItem(MFExecutionService executionService,SubstituteItem substitute);
  
  void deleteSubstituteItems(MFExecutionService executionService,List substituteIds); 
  
  SubstituteItem getSubstituteItem(MFExecutionService executionService,String substituteId); 
  
  void updateSubstituteItem(MFExecutionService executionService,SubstituteItem substitute); 
  
}
