/*
 * Builds, at design time, one JavaScript snippet that creates a client-side grid widget for a
 * DataGrid component and writes it to the response. encodeBegin first emits the data holder: a
 * MatrixTree model when the render type is "treeGrid", otherwise a plain variable. It then emits
 * an MDListGrid create call whose property list is appended option by option from the component's
 * getters. After that it binds the data holder to the grid and registers the grid with its visible
 * parent. The order is fixed: the data holder must exist before setData names it, and the grid
 * must exist before setData and addComponent refer to it.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Does all of its rendering in encodeBegin, so the whole grid script is emitted when the
 * component's encoding begins.
 */
public class DataGridRenderer extends BaseRenderer {

  /**
   * Shares the "PageView" log category and is only used for the debug trace at the start of
   * encodeBegin.
   */
  private static Log logger = LogFactory.getLog("PageView");
  
  private static List<String> propertyTypes = new ArrayList<String>();

  private static Log loggerM;
 
  static {
    // Filled once when the class loads and shared by every instance of this renderer.
    propertyTypes.addAll(Arrays.asList(new String[] { "int", "boolean",
        "long", "string", "date" }));
    // Gets the same "PageView" category as logger, so both fields log to one place.
    loggerM = LogFactory.getLog("PageView");
  }

  @Override
  public void encodeBegin(MFacesContext context, MUIComponent component)
          throws IOException {
    // The level check skips building the message when debug output is off.
    if(logger.isDebugEnabled())logger.debug("begin call DataGridRenderer's method[encodeBegin]");
    
    DataGrid dataGrid = (DataGrid) component;
    DataProvider dataProvider = null;    
    MResponseWriter writer = context.getResponseWriter();
    
    // The full client id becomes the grid's id and name; the shorter grid ID is used as the
    // JavaScript variable name for the widget.
    String clientId = dataGrid.getClientId(context);
    String gridID =RenderKitUtils.getMatrixComponentID(clientId);
    
    
    // Names the data holder after the grid, so a grid ID of "grid1" gives a data holder named
    // "grid1_DS". Both branches below create a holder under this same name, which setData needs
    // later.
    String gridDataID =gridID+"_DS";
    String primaryKey=dataGrid.getPrimaryKey();
    String foreignKey=dataGrid.getForeignKey();
    String rootValue =dataGrid.getRootValue();
    // dataProvider is still null at this point, so the helper builds the field list from the grid
    // and the context only, with null for the provider.
    String fields=DataGridRenderHelper.buildJsonField(context, dataGrid, dataProvider);
    // This is the literal script text null, so at design time both the tree model and the plain
    // variable start with no records.
    String dataGridData="null";
    
    
    StringBuffer componentJS=new StringBuffer();
    
    // For tree grids the data holder is a parent-linked tree model: each record's idField value is
    // matched against other records' parentIdField values.
    if("treeGrid".equals(dataGrid.getRenderType())){    
        String formId=RenderKitUtils.getFormId(dataGrid,context);    
        componentJS.append(" isc.MatrixTree.create({ ");
        componentJS.append("ID:\"" + gridDataID + "\"");
        componentJS.append(",modelType:\"parent\"");
        componentJS.append(",formId:\"" + formId + "\"");
        componentJS.append(",ownerId:\"" + clientId + "\"");
        componentJS.append(",ownerType:\"treeGrid\"");
        componentJS.append(",idField:\"" + primaryKey + "\"");
        componentJS.append(",parentIdField:\"" + foreignKey + "\"");
        // rootValue is only emitted when set, so an empty value leaves the tree model's own root
        // handling in place.
        if(!FacesUtils.isEmpty(rootValue))            
        	componentJS.append(",rootValue:\"" + rootValue + "\"");
        componentJS.append(",data:"+ dataGridData );
        
        componentJS.append("});");
   
    }else{
    
	    // Outside the tree case the holder is a global variable, for example "var grid1_DS=null;",
	    // which the setData call at the end reads.
	    componentJS.append(" var ");
	    componentJS.append(gridDataID);
	    componentJS.append("=");
	    componentJS.append(dataGridData);
	    componentJS.append(";");
    }
     
   
    // Everything from here to the closing "});" is one object literal, so every later option
    // starts with a comma to follow the ID entry.
    componentJS.append("isc.MDListGrid.create({");
    
    
    componentJS.append("ID:\"" + gridID + "\"");    
    componentJS.append(",id:\"" + clientId + "\"");   
    componentJS.append(",name:\"" + clientId + "\"");
    componentJS.append(",componentType:'"+component.getTagName()+"'");
    componentJS.append(",isMDComponent:true");
      
    // Sizes are appended without quotes, so the returned text must already be a valid script
    // value. When a size is unset, the grid fills its container with '100%'.
    String width = RenderKitUtils.getComponentSizeValue(component, "width");
	String height = RenderKitUtils.getComponentSizeValue(component, "height");
	if (!FacesUtils.isEmpty(width)) 
		componentJS.append(",width:" + width);	
	else 
		componentJS.append(",width:'100%'");
    if (!FacesUtils.isEmpty(height)) 
		componentJS.append(",height:" + height);
	else 
		componentJS.append(",height:'100%'");
      
    // fields is inserted raw as the JSON produced by the helper above.
    componentJS.append(",fields:" + fields);
    componentJS.append(",autoSaveEdits:false");
    componentJS.append(",filterInClient:true");
    
    String styleClass = dataGrid.getStyleClass();
    if(!FacesUtils.isEmpty(styleClass)){
    	componentJS.append(",baseStyle:\"" + styleClass + "\"");
    }
    
    
    boolean allowRowSpanning = dataGrid.getAllowRowSpanning();
    if(allowRowSpanning){
    	componentJS.append(",allowRowSpanning:true");
    }
    
    
      // A null value counts as true, so only an explicit false turns auto fetch off. For example,
      // null or true both emit autoFetchData:true.
      Boolean autoFetchData = dataGrid.getAutoFetchData();
			if(autoFetchData!=null&&(autoFetchData==false)){
				componentJS.append(",autoFetchData:false");				
			}else{
				componentJS.append(",autoFetchData:true");
			}
			  //是否可以全选，然后决定是否在ListGrid中显示Check复选框
      	    Boolean canSelectAll =dataGrid .getCanSelectAll();
  			// Select-all forces checkbox selection and skips selectionType and selectionAppearance
  			// entirely. Otherwise those two fall back to "single" and "rowStyle" when unset.
  			if(canSelectAll!=null&&canSelectAll){
  				componentJS.append(",canSelectAll:true");
  				componentJS.append(",selectionAppearance:\"checkbox\"");  			  								
  			}else{
  				String selectionType =dataGrid.getSelectionType();
  		        if(!FacesUtils.isEmpty(selectionType)){            
  		        	 componentJS.append(",selectionType:\"" + selectionType + "\"");
  		        }else{
  		        	 componentJS.append(",selectionType:\"single\"");
  		        }  		      	
  		      	String selectionAppearance=dataGrid.getSelectionAppearance();
  		      	if(!FacesUtils.isEmpty(selectionAppearance)){
  		      		componentJS.append(",selectionAppearance:\"" + selectionAppearance + "\"");  		      			
  		      	}else{
  		      		componentJS.append(",selectionAppearance:\"rowStyle\"");
  		      	}	      	 
  			  }
  			// Emitted only when true; null or false leave the widget default.
  			Boolean canDragSelect=dataGrid.getCanDragSelect();
        	if(canDragSelect!=null&&canDragSelect){
        	  componentJS.append(",canDragSelect:true");
        	  	
        	}
        	
        
            
           
            // Again only an explicit false disables the option. The body style name and frequency
            // are emitted only while alternating is on, and the frequency is written as a quoted
            // string.
            Boolean alternateRecordStyles=dataGrid.getAlternateRecordStyles();
            	if(alternateRecordStyles!=null&&(alternateRecordStyles==false)){
            		componentJS.append(",alternateRecordStyles:false");
            	}else{
            		componentJS.append(",alternateRecordStyles:true");      		      		
	                String alternateBodyStyleName = dataGrid
	                        .getAlternateBodyStyleName();
	                if(!FacesUtils.isEmpty(alternateBodyStyleName)){
	                      componentJS.append(",alternateBodyStyleName:\"" + alternateBodyStyleName + "\"");
	                }
	                String alternateRecordFrequency=dataGrid
	                .getAlternateRecordFrequency();
	    	        if(!FacesUtils.isEmpty(alternateRecordFrequency)){
		               componentJS.append(",alternateRecordFrequency:\"" + alternateRecordFrequency + "\"");
		            }
            	}
            	// Emitted whenever non-null, so both true and false reach the script through
            	// Boolean's text form.
            	Boolean showRollOver=dataGrid.getShowRollOver();
		        if(showRollOver!=null){
		               componentJS.append(",showRollOver:" + showRollOver);
		            }
		        
		            // Null means sorting is on. Multi-sort, the sort arrow and client-side sorting
		            // are emitted only under that branch, so disabling sort drops all three.
		            Boolean canSort=dataGrid.getCanSort();
		      //是否能够排序
		        	if(canSort!=null&&(canSort==false)){
		        		componentJS.append(",canSort:false");
		        	}else{
		        		componentJS.append(",canSort:true");
			           Boolean canMultiSort=dataGrid.getCanMultiSort();
				       if(canMultiSort!=null&&canMultiSort){
				               componentJS.append(",canMultiSort:" + canMultiSort);
				            }
				       //排序时是否显示sort arrow字段
				       String showSortArrow=dataGrid.getShowSortArrow();
				        if(!FacesUtils.isEmpty(showSortArrow)){
				               componentJS.append(",showSortArrow:\"" + showSortArrow + "\"");
				            }
		        	  componentJS.append(",sortInClient:true");		        		
		        	}
		        	
              // A page size of "0" is rewritten to "1000", so "0" emits dataPageSize:1000 and "50"
              // emits dataPageSize:50. An empty value emits nothing, and the value goes in
              // unquoted, so it must be numeric text.
              String dataPageSize=dataGrid.getDataPageSize();
              if(!FacesUtils.isEmpty(dataPageSize)){
            	    if("0".equals(dataPageSize)){
            	    	dataPageSize="1000";
            	    }
                  componentJS.append(",dataPageSize:"+dataPageSize);
               }
              
           
            // Resize, header, pick-field, freeze-field and fixed-height options follow one rule:
            // only an explicit false is emitted, and null leaves the widget default.
            Boolean canResizeFields=dataGrid.getCanResizeFields();
            //允许拖拽以改变列宽
	        	if(canResizeFields!=null&&(canResizeFields==false)){
	        		componentJS.append(",canResizeFields:false");
	        	}	
	        	
		 Boolean showHeader=dataGrid.getShowHeader();
	        //是否显示列头
		        	if(showHeader!=null&&(showHeader==false)){
		        		componentJS.append(",showHeader:false");
		        	}
			    //如果没有记录，是否显示emptyMessage 			
			          Boolean showEmptyMessage=dataGrid.getShowEmptyMessage();				    
				      // When the empty message is switched off, any emptyMessage text is ignored.
				      if(showEmptyMessage!=null&&(showEmptyMessage==false)){
		                 componentJS.append(",showEmptyMessage:false");
		                }else{
				         String emptyMessage= dataGrid.getEmptyMessage();				           
				           if(!FacesUtils.isEmpty(emptyMessage)){
				               componentJS.append(",emptyMessage:\""+emptyMessage+"\"");
				             }				          
				      }
				            
		      //空单元格的填入值
			            String emptyCellValue= dataGrid.getEmptyCellValue();
					        if(!FacesUtils.isEmpty(emptyCellValue)){
					        	componentJS.append(",emptyCellValue:\""+emptyCellValue+"\"");
					        }
				     //pick字段的开关
			            Boolean canPickFields=dataGrid.getCanPickFields();
				        	if(canPickFields!=null&&(canPickFields==false)){
				        		componentJS.append(",canPickFields:false");
				        	}
			             //允许拖拽以冻结字段
				         Boolean canFreezeFields=dataGrid.getCanFreezeFields();
				        if(canFreezeFields!=null&&(canFreezeFields==false)){
					        		componentJS.append(",canFreezeFields:false");
					        	}				          
						      //是否在单元格中折行
				          Boolean wrapCells=dataGrid.getWrapCells();
							        // Cell wrapping is the reverse case: only an explicit true is
							        // emitted.
							        if(wrapCells!=null&&(wrapCells)){
							        	componentJS.append(",wrapCells:true");
							        	}
						     //是否固定行高
				          Boolean fixedRecordHeights=dataGrid.getFixedRecordHeights();
				          if(fixedRecordHeights!=null&&(fixedRecordHeights==false)){
			        		componentJS.append(",fixedRecordHeights:false");
			        	     } 
				          // This getter returns a primitive, so canAutoFitFields is always
				          // emitted, as true or false.
				          boolean canAutoFitFields=dataGrid.getCanAutoFitFields();
			        		componentJS.append(",canAutoFitFields:"+canAutoFitFields);
			        	  //允许拖拽重排行
				        Boolean canReorderRecords=dataGrid.getCanReorderRecords();
				        if(canReorderRecords!=null&&(canReorderRecords)){
					             componentJS.append(",canReorderRecords:true");
					        	}
				          
				        
		      //鼠标悬停效果
			        	 Boolean canHover=dataGrid.getCanHover();
			 	      // Three states: true and false are written out, while null emits nothing.
			 	      if(canHover!=null&&(canHover)){
			 	    	  componentJS.append(",canHover:true");
			 		   }else if(canHover!=null&&(canHover==false)){
			 			   componentJS.append(",canHover:false");
			 		   }
			 		  //设置鼠标悬停时浮动的DIV的宽度
			 		  String hoverWidth=dataGrid.getHoverWidth();
			 		  if(!FacesUtils.isEmpty(hoverWidth)){
			 		    	  componentJS.append(",hoverWidth:\""+hoverWidth+"\"");
			 		   }
				  
		   //控制是否显示所有数据 as a single page without scrolling
			        Boolean showAllRecords=dataGrid.getShowAllRecords();
			 	      // Only an explicit true is emitted.
			 	      if(showAllRecords!=null&&(showAllRecords)){
			 	    		 componentJS.append(",showAllRecords:true");
			 		   }	 
			 	      
		   //列宽自适应 none(default),showing all data, showing visible data
			 		  String autoFitData=dataGrid.getAutoFitData();
			 		  // Both auto-fit settings are optional. autoFitData is quoted, while
			 		  // autoFitMaxRecords goes in unquoted and so must be numeric text.
			 		  if(!FacesUtils.isEmpty(autoFitData)){
			 		        componentJS.append(",autoFitData:\""+autoFitData+"\"");
			 		   }
			 		  
		   //maximum number of records showing all of whose data may be calculated to determine the width of columns
			 		  String autoFitMaxRecords=dataGrid.getAutoFitMaxRecords();
			 		  if(!FacesUtils.isEmpty(autoFitMaxRecords)){
			 		        componentJS.append(",autoFitMaxRecords:"+autoFitMaxRecords);
			 		   }
			 		  
		  //指定跨列头 
			 		String headerSpans=DataGridRenderHelper.getHeaderSpansJS(dataGrid);
							if(!FacesUtils.isEmpty(headerSpans)){
							  componentJS.append(","+headerSpans);
							 }
				 
		   //配置列头的高度
				String headerHeight=dataGrid.getHeaderHeight();
				 if(!FacesUtils.isEmpty(headerHeight)){
						componentJS.append(",headerHeight:\""+headerHeight+"\"");
					 }				   
			  // 是否显示列序号
				 
			   Boolean showLineNum=dataGrid.getShowLineNumber();
				 // showLineNumber itself is not emitted. It only decides whether startLineNumber
				 // is written, and that also needs a non-null start.
				 if(showLineNum!=null&&showLineNum){
					 Integer  startLineNumber=dataGrid.getStartLineNumber();
					  if(startLineNumber!=null){
					        componentJS.append(",startLineNumber:"+startLineNumber);
					   }    
					 				   
				 }
			//选中记录时是否显示selected风格
			     Boolean showSelectedStyle=dataGrid.getShowSelectedStyle();
				        if(showSelectedStyle!=null&&(showSelectedStyle==false)){
				        		componentJS.append(",showSelectedStyle:false");
				        	}  
			//分组功能的开关      
			     Boolean canGroupBy =dataGrid .getCanGroupBy();
	                // The group button captions are emitted only while grouping stays enabled, and
	                // null counts as enabled.
	                if(canGroupBy!=null&&(canGroupBy==false)){
	                	 componentJS.append(",canGroupBy:false");
			           }else{
			        	  //分组/取消分组的按钮标题
					        	String groupByText=dataGrid.getGroupByText();
						        if(!FacesUtils.isEmpty(groupByText)){
						        	componentJS.append(",groupByText:\""+groupByText+"\"");
						        }
						    String ungroupText =dataGrid.getUngroupByText();
						    if(!FacesUtils.isEmpty(ungroupText)){
						        	componentJS.append(",ungroupText:\""+ungroupText+"\"");
						        }	 
			           }
		         //设置自动分组字段
					        String groupByField=dataGrid.getGroupByField();
						        // The group-by field and start-open state are emitted even when
						        // grouping is disabled above. groupStartOpen is written as a
						        // quoted string, not a boolean.
						        if(!FacesUtils.isEmpty(groupByField)){
						        	componentJS.append(",groupByField:\""+groupByField+"\"");
						        }
						     //true,全部展开,false,全部收起			        	
					        String groupStartOpen=dataGrid.getGroupStartOpen();								
					        if(!FacesUtils.isEmpty(groupStartOpen)){
							        	componentJS.append(",groupStartOpen:\""+groupStartOpen+"\"");
							        }
						  //是否显示总结功能	  
						 Boolean showGridSummary=dataGrid.getShowGridSummary();				
						 // The three summary switches are written whenever non-null, so an
						 // explicit false also reaches the script.
						 if(showGridSummary!=null){
							        	componentJS.append(",showGridSummary:"+showGridSummary);
							        }
					 //是否显示分组总结
						 Boolean showGroupSummary=dataGrid.getShowGroupSummary();				
						 if(showGroupSummary!=null){
							        	componentJS.append(",showGroupSummary:"+showGroupSummary);
							        }			 
						 //是否在分组标题中显示总结	
						 Boolean showGroupSummaryInHeader=dataGrid.getShowGroupSummaryInHeader();				
						 if(showGroupSummaryInHeader!=null){
							        	componentJS.append(",showGroupSummaryInHeader:"+showGroupSummaryInHeader);
							        }	 
					 //是否可以在Grid界面加入总结字段
						 Boolean canAddSummaryFields=dataGrid.getCanAddSummaryFields();				
						 // Only true is emitted; false and null both leave the widget default.
						 if(canAddSummaryFields!=null&&canAddSummaryFields){
							        	componentJS.append(",canAddSummaryFields:"+canAddSummaryFields);
							        }	 
					  //每个grid 的summaryRow的样式	 
						  String summaryRowStyle =dataGrid.getSummaryRowStyle();				
							 if(!FacesUtils.isEmpty(summaryRowStyle)){
								        	componentJS.append(",summaryRowStyle:\""+summaryRowStyle+"\"");
								        }
						   //every groupSummary rows的样式	 	 
							 String groupSummaryStyle =dataGrid.getGroupSummaryStyle();				
								 if(!FacesUtils.isEmpty(groupSummaryStyle)){
									        	componentJS.append(",groupSummaryStyle:\""+groupSummaryStyle+"\"");
									        }
							 String recordSummaryBaseStyle =dataGrid.getRecordSummaryBaseStyle();				
								 if(!FacesUtils.isEmpty(recordSummaryBaseStyle)){
									        	componentJS.append(",recordSummaryBaseStyle:\""+recordSummaryBaseStyle+"\"");
									        }
					//设置summaryRow的高度					 
								 Integer summaryRowHeight =dataGrid.getSummaryRowHeight();				
								 // A null, zero or negative height is left out, so only positive
								 // heights such as 24 give summaryRowHeight:24.
								 if(summaryRowHeight!=null&&summaryRowHeight>0){
									        	componentJS.append(",summaryRowHeight:"+summaryRowHeight);
									        }
								
							 // Tree-only options follow; the other branch carries the filter and
							 // edit options of a flat grid.
							 if("treeGrid".equals(dataGrid.getRenderType())){
					        	 
					        	 //指定用于表示没有子节点的树节点的文件的路径
							        	String nodeIcon=dataGrid.getNodeIcon();
							        	if(!FacesUtils.isEmpty(nodeIcon)){
								        				        		
							        		// Icon paths go through the resource URL encoder so
							        		// that the browser gets a URL it can resolve, not the
							        		// raw path.
							        		componentJS.append(",nodeIcon:\""+RenderKitUtils.encodeResourceURL(context, nodeIcon)+"\"");			        		
							        	}
							      //文件夹节点的图标
							        	String folderIcon=dataGrid.getFolderIcon();
							        	if(!FacesUtils.isEmpty(folderIcon)){
								        				        		
							        		componentJS.append(",folderIcon:\""+RenderKitUtils.encodeResourceURL(context, folderIcon)+"\"");			        		
							        	}
					        
							        	//是否折叠或打开时显示不同的icon
							        	 Boolean showOpenIcons=dataGrid.getShowOpenIcons();
					 				      // Unlike most switches here, null means false: open
					 				      // icons are shown only on an explicit true.
					 				      if(showOpenIcons!=null&&(showOpenIcons)){
					 							componentJS.append(",showOpenIcons:true");
						 				         }else{
								        		componentJS.append(",showOpenIcons:false");				        		
								        	} 		
							        	  
							        	//关闭状态文件夹图标的后缀,未设置时为无后缀
							        	String closedIconSuffix=dataGrid.getClosedIconSuffix();
							        	if(!FacesUtils.isEmpty(closedIconSuffix)){						        				        		
							        		componentJS.append(",closedIconSuffix:\""+closedIconSuffix+"\"");			        		
							        	}else{	
							        		// An unset suffix is written as an empty string, so
							        		// closed folders use the base icon name with nothing
							        		// appended.
							        		componentJS.append(",closedIconSuffix:''");							        				        		
							        	}
							        	
							        	//是否显示部分选择
							        	 Boolean showPartialSelection=dataGrid.getShowPartialSelection();
							        	 // Partial and cascade selection default to true when
							        	 // null; only an explicit false turns them off.
							        	 if(showPartialSelection!=null&&(showPartialSelection==false)){
								        		componentJS.append(",showPartialSelection:false");
								        	}else{
								        		componentJS.append(",showPartialSelection:true");					        		
								        	}
							        	//显示级联选择
							        	Boolean cascadeSelection=dataGrid.getCascadeSelection();	
								        	 if(cascadeSelection!=null&&(cascadeSelection==false)){
									        		componentJS.append(",cascadeSelection:false");
									        	}else{
									        		componentJS.append(",cascadeSelection:true");					        		
									        	}
							        	}else{
							        		
							        		
							        	 
							        		//filter 编辑器的开关 
							        	Boolean showFilterEditor=dataGrid.getShowFilterEditor();
						 				      // Filter editing and filter-on-keypress are emitted
						 				      // only on an explicit true.
						 				      if(showFilterEditor!=null&&showFilterEditor){
						 							componentJS.append(",showFilterEditor:true");
						 				         }			
							        	
							        
							        		//设置keypress时就filter
							        Boolean filterOnKeypress=dataGrid.getFilterOnKeypress();
								        	if(filterOnKeypress!=null&&filterOnKeypress){
								        		componentJS.append(",filterOnKeypress:true");
								        	}
								        		
								        	
								        	// Editing is emitted only when the helper judges the
								        	// grid editable. The grid is passed as both of the
								        	// helper's last two arguments.
								        	if(DataGridRenderHelper.isEditGrid(context, dataGrid, dataGrid)){
								        		
								        		componentJS.append(",canEdit:true");
								        	}
							        	  //是否按单元格编辑
							        	Boolean editByCell=dataGrid .getEditByCell();
							      	  if(editByCell!=null&&(editByCell)){
								                componentJS.append(",editByCell:true");
								        	}
							      	  // Without a configured event, editing starts on a double
							      	  // click.
							      	  String editEvent=dataGrid.getEditEvent();
								        	if(!FacesUtils.isEmpty(editEvent)){
								        		componentJS.append(",editEvent:\""+editEvent+"\"");
								        	}else{
								        		componentJS.append(",editEvent:\"doubleClick\"");
								        	}
								        	String editPendingBaseStyle=dataGrid.getEditPendingBaseStyle();
								        	// The pending-edit style and CSS text are independent,
								        	// and either may be set without the other.
								        	if(!FacesUtils.isEmpty(editPendingBaseStyle)){
								        		componentJS.append(",editPendingBaseStyle:\""+editPendingBaseStyle+"\"");
								        	}  
								        	// This value comes from getEditPendingCSSText(), not
								        	// the getter used for editPendingBaseStyle just
								        	// above.
								        	String editPendingCSSText=dataGrid.getEditPendingCSSText();
								        	if(!FacesUtils.isEmpty(editPendingCSSText)){
								        		componentJS.append(",editPendingCSSText:\""+editPendingCSSText+"\"");
								        	}
								        	  Boolean confirmDiscardEdits=dataGrid.getConfirmDiscardEdits();
									      	  // The confirm flag is emitted only when true, but
									      	  // its message is written whenever it is set.
									      	  if(confirmDiscardEdits!=null&&(confirmDiscardEdits)){
									                componentJS.append(",confirmDiscardEdits:true");
									        	}	     
									      	  
									      	String confirmDiscardEditsMessage=dataGrid.getConfirmDiscardEditsMessage();
								        	if(!FacesUtils.isEmpty(confirmDiscardEditsMessage)){
								        		componentJS.append(",confirmDiscardEditsMessage:\""+confirmDiscardEditsMessage+"\"");
								        	} 
								        	
								        	String enterKeyEditAction=dataGrid.getEnterKeyEditAction();
								        	// The Enter and Escape actions are passed through as
								        	// quoted strings when set.
								        	if(!FacesUtils.isEmpty(enterKeyEditAction)){
								        		componentJS.append(",enterKeyEditAction:\""+enterKeyEditAction+"\"");
								        	} 
								        	
								        	String escapeKeyEditAction=dataGrid.getEscapeKeyEditAction();
								        	if(!FacesUtils.isEmpty(escapeKeyEditAction)){
								        		componentJS.append(",escapeKeyEditAction:\""+escapeKeyEditAction+"\"");
								        	} 							         
								          
							        	}
							        	//其他可选属性   
										 String extAttribute=RenderKitUtils.renderComponentExtetionAttribute(dataGrid);
										 if(!FacesUtils.isEmpty(extAttribute)){
											 componentJS.append(extAttribute);
										 }  
        
				// Record components are always enabled, per cell, whatever the component's
				// settings.
				componentJS.append(",showRecordComponents:true");
				componentJS.append(",showRecordComponentsByCell:true");
         

    // This closes the create call; the grid variable exists only after this point in the script.
    componentJS.append("});");  
    // Binds the data holder created at the top to the grid. For example,
    // "grid1.setData(grid1_DS);" gives the grid null data at design time.
    componentJS.append(gridID+".setData(" + gridDataID + ");");   
    
  //===================加到浏览器中,准备下一步渲染===========================================================
    String parentID=RenderKitUtils.getVisibledParentIDForDesigntime(context,component); 
    int index=RenderKitUtils.getVisibledIndexForDesigntime(context,component);
      
	// Registers the grid under its parent at the given position. This must come last, after the
	// grid and its data exist.
	componentJS.append("isc.MH.addComponent(").append(parentID).append(",").append(gridID).append(",").append(index).append(");");
    
    // All the script is built first and written in one call, so if any earlier step throws, none
    // of the grid's script is written.
    writer.write(componentJS.toString());
    
  }

}
