/*
 * Stores and reads the statistics configuration through Hibernate: diagrams with their
 * StatisticsType ordering rows, measures linked to diagrams through DiagramMeasure rows, and a
 * three-level tree of dimensions, dimension items and subitems. Queries go through the inherited
 * queryHql, queryListHql and updateHql helpers, which take positional parameters as a list, and
 * saves go through the session from getSession. Order is kept in integer index columns (typeIndex,
 * measureIndex, itemIndex, subitemIndex): create methods fill them from the current maximum and
 * reorder methods rewrite them. Validation and several write methods answer with strings such as
 * "true" and "false" instead of booleans. One raw SQL lookup goes through the DataService to find
 * the latest form template id.
 */
package com.gallarel.statistic.admin.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.statistic.admin.model.DiagramMeasure;
import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.StatisticsType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * Registered under the bean name statisticDao, so injection by that name resolves to this class.
 */
@Repository( value="statisticDao" )
public class StatisticDao extends BaseDao{

	/**
	 * 查询指定模板下的所有统计类型
	 * @param templateId
	 * @return
	 */
	public List getStatisicList( String templateId ){
		boolean flag = false;
		// Returns every StatisticsType row of the template, ordered by typeIndex, the same column
		// that createStatisticModel fills when a model is added.
		String hql = "from StatisticsType where templateId = ? order by typeIndex asc";
		List paramsList = new ArrayList();
		paramsList.add( 0, templateId );
		return this.queryListHql(hql, paramsList);
	}
	
	/**
	 * 根据id获取模型名称
	 * @param mBizId
	 * @param type 1：统计，2：仪表盘
	 * @return
	 */
	public String getStatisticName( String mBizId , int type ){
		String name = null;
		List paramsList = new ArrayList();
		// type selects the source: 1 loads the whole StatisticsDiagram and reads its name, 2
		// selects only the name column of Dashboard, and any other value leaves name null.
		if( type == 1 ){
			String hql = "from StatisticsDiagram where id = ?";
			paramsList.add( 0 , mBizId );
			StatisticsDiagram statisticsDiagram = (StatisticsDiagram) queryHql(hql, paramsList);
			name = statisticsDiagram.getName();
		}else if( type == 2 ){
			String hql = "select name from Dashboard where id = ?";
			paramsList.add( 0 , mBizId );
			name = (String) queryHql(hql, paramsList);
		}
		return name;
	}
	
	/**
	 * 验证统计图名称是否重复
	 * @param name
	 * @return
	 */
	public String validataStatisticModel( String name ){
		String flag = "false";
		// Counts diagrams with exactly this name across all templates; the answer is "true" only
		// when the count is zero, meaning the name is free.
		String hql = "select count(name) from StatisticsDiagram where name = ?";
		List paramsList = new ArrayList();
		paramsList.add( 0, name );
		Integer count =  Integer.parseInt( queryHql(hql, paramsList).toString() );
		if( count == 0 ){
			flag = "true";
		}
		return flag;
	}
	
	/**
	 * 新建模型
	 * @param alias 
	 * @param name
	 * @param type 0：无效，1：统计，2：仪表盘
	 * @param templateId
	 * @param description
	 * @param formId 所属表单或者模板的mid(判断创建主表ID)
	 * @return
	 */
	public String createStatisticModel( String alias , String name , int type , String templateId , String description , String formId ){
		
		// The alias number is the template's largest typeIndex plus two, or 1 when the template
		// has no types yet; for example a maximum of 7 gives 9 and the alias mStatistic009.
		String hqlQuery = "select max(typeIndex) from StatisticsType where templateId = ?";
		List queryParam = new ArrayList();
		queryParam.add( 0 , templateId );
		
		Object queryObject = queryHql(hqlQuery, queryParam);//得到最大的typeIndex
		Integer maxIndex = null;
		if( queryObject != null && queryObject.toString().trim().length() > 0  ){
			//存在
			maxIndex = Integer.parseInt( queryObject.toString() ) + 2;
		}else{
			maxIndex = 1;
		}
		// Pads the number to three digits: 1 becomes mStatistic001, 42 becomes mStatistic042, 123
		// stays mStatistic123. A number of four or more digits matches no branch, so the alias
		// passed in by the caller is kept.
		int length = maxIndex.toString().length();
		//不足的补零
		if( length == 1 ){
			alias = "mStatistic00" + maxIndex;
		}else if( length == 2 ){
			alias = "mStatistic0" + maxIndex;
		}else if( length == 3 ){
			alias = "mStatistic" + maxIndex;
		}
		String id;
		Session session = this.getSession();
		
		/*****************************创建statisticsDiagram对象*************************/
		id = UUID.randomUUID().toString();
		if( type == 1 ){
			StatisticsDiagram statisticsDiagram = new StatisticsDiagram();
			
			statisticsDiagram.setId( id );
			statisticsDiagram.setAlias( alias );
			statisticsDiagram.setName( name );
			statisticsDiagram.setDescription( description );
			statisticsDiagram.setType( 1 );
			statisticsDiagram.setColorStyle( 1 );//默认彩色主体
			statisticsDiagram.setIsEnable( 0 );//未启用
			statisticsDiagram.setTemplateId( templateId );
			
			// The main table comes from the EntityInfo row whose mid is formId; when no row is
			// found mainTable stays unset.
			String hql = "select tableName from EntityInfo where mid = ?";
			List tableParam = new ArrayList();
			tableParam.add( 0 , formId );
			Object tableName = queryHql(hql, tableParam);
			if( tableName != null ){
				statisticsDiagram.setMainTable( tableName.toString() );
			}
			
			session.save( statisticsDiagram );

		}
		
		/****************************创建保存statisticstype对象*****************************/
		StatisticsType statisticsType = new StatisticsType();
		
		String typeId = UUID.randomUUID().toString();
		statisticsType.setId( typeId );
		statisticsType.setmBizId( id );
		statisticsType.setTemplateId( templateId );
		statisticsType.setType( type );
		
		// typeIndex is the current maximum plus one, or 0 for the first type of a template. Both
		// maximum queries run before the new type row is saved, so with a maximum of 7 the alias
		// uses 9 and the new typeIndex is 8.
		String hql = "select max(typeIndex) from StatisticsType where templateId = ?";
		List param = new ArrayList();
		param.add( templateId );
		Object queryHql = queryHql(hql,param);
		
		if( queryHql != null && queryHql.toString().trim().length() != 0  ){//若存在max系统分配的typeIndex的值
			int index = Integer.parseInt( queryHql.toString() );
			statisticsType.setTypeIndex( index + 1 );
		}else{
			statisticsType.setTypeIndex( 0 );
		}
		
		session.save( statisticsType );
		
		// Callers pass the returned id on as mBizId or diagramId, for example to
		// createDefaultDimension.
		return id;
	}
	
	/**
	 * Creates one dimension marked as a restraining condition, with a fixed default name and bound
	 * to the given diagram, and returns the new dimension id.
	 */
	public String createDefaultDimension( String diagramId ){
		Session session = this.getSession();
		String dimensionId = java.util.UUID.randomUUID().toString();
		Dimension dimension = new Dimension();
		//拼装创建维度对象需要的参数
		dimension.setId( dimensionId );//设置id
		dimension.setIsRestrainCondition( 1 );//设置是否是约束条件
		dimension.setDiagramId( diagramId );//设置模型id
		dimension.setName( "默认统计范围" );
		
		session.save( dimension );
		
		return dimensionId;
	}
	
	/**
	 * 删除统计图
	 * @param diagramId
	 * @return
	 */
	public String deleteStatistic( String diagramId ){
		// Six delete statements keyed on the diagram id run in the order listed; each has exactly
		// one placeholder, so the same single-element list binds the id to all of them. Any
		// exception stops the sequence and turns the result into "false", and this method does not
		// undo statements that already ran.
		String flag = "true";
		try{
			List param = new ArrayList();
			param.add( diagramId );
			//删除统计图
			String hql = "delete from StatisticsDiagram where id = ?";
			//删除图生成主表
			String hqlType = "delete from StatisticsType where mBizId = ?";
			//删除统计图与度量的中间表
			String hqlMeasure = "delete from DiagramMeasure where diagramId = ?";
			//删除维度子项
			String hqlDImensionSubItem = "delete from DimensionSubitem where dimensionItemId in "
											+ "(select id from DimensionItem where dimensionId in "
											+ "(select id from Dimension where diagramId = ?))";
			//删除维度分级
			String hqlDimensionItem = "delete from DimensionItem where dimensionId in "
											+ "(select id from Dimension where diagramId = ?)";
			//删除统计图维度
			String hqlDimension = "delete from Dimension where diagramId = ?";
			this.updateHql(hql, param);
			this.updateHql(hqlType, param);
			this.updateHql(hqlMeasure, param);
			this.updateHql(hqlDImensionSubItem, param);
			this.updateHql(hqlDimensionItem, param);
			this.updateHql(hqlDimension, param);
			
		}catch( Exception e ){
			flag = "false";
			e.printStackTrace();
		}
				
		return flag;
	}
	
	/**
	 * 更新 diagiam
	 * @return
	 */
	public String updateDiagiam( StatisticsDiagram diagram ){
		try{
			Session session = this.getSession();
			// saveOrUpdate chooses insert or update from the entity's identifier state; any
			// exception is printed and reported as "false".
			session.saveOrUpdate( diagram );
			return "true";
		}catch( Exception e ){
			e.printStackTrace();
		}
		return "false";
	}
	
	/**
	 * 中间表保存统计图与度量的关系
	 * @param measureIds
	 * @param diagramId
	 */
	public void saveMeasureDiagram( String measureIds , String diagramId ){
		Session session = this.getSession();
		// Replaces rather than merges: the diagram's existing links are deleted first, then one
		// DiagramMeasure is saved per comma-separated id with measureIndex equal to its position,
		// so "m1,m2" stores m1 at 0 and m2 at 1. An empty string splits into one empty id.
		String hql = "delete from DiagramMeasure where diagramId = ?";//先删除已存在的对应当前画图ID对应的数据
		List params = new ArrayList();
		params.add( 0 , diagramId );
		this.updateHql(hql, params);
		String[] measureArr = measureIds.split( "," );
		for(int i = 0 ; i < measureArr.length ; i ++ ){
			String measureId = measureArr[i];
			DiagramMeasure diagramMeasure = new DiagramMeasure();//创建中间表对象
			diagramMeasure.setId( UUID.randomUUID().toString() );
			diagramMeasure.setMeasureId( measureId );
			diagramMeasure.setDiagramId( diagramId );
			diagramMeasure.setMeasureIndex( i );
			session.save( diagramMeasure );
		}
	}
	
	/**
	 * 根据id获取统计图对象
	 * @param mBizId
	 * @return
	 */
	public StatisticsDiagram getDiagramModel( String mBizId ){
		List params = new ArrayList();
		// Loads the diagram by primary key whatever its isEnable flag is, unlike
		// getDiagramByTemId.
		String hql = "from StatisticsDiagram where id = ?";
		params.add( 0 , mBizId );
		StatisticsDiagram statisticsDiagram = (StatisticsDiagram) queryHql( hql , params);
		
		return statisticsDiagram;
	}
	
	/**
	 * 根据模板id获取统计图
	 * @param templateId
	 * @return
	 */
	public List<StatisticsDiagram> getDiagramByTemId( String templateId ){
		List params = new ArrayList();
		// Walks the template's type rows in typeIndex order and loads each linked diagram only
		// when isEnable = 1; ids with no enabled diagram, such as a new model saved with isEnable
		// 0, are skipped, so the result keeps type order but may be shorter than the type list.
		String hql = "select mBizId from StatisticsType where templateId = ? order by typeIndex asc";
		params.add( 0 , templateId );
		List<String> list =  this.queryListHql( hql , params);
		List<StatisticsDiagram> backList = new ArrayList();
		for( String mBizId : list ){
			List paramss = new ArrayList();
			paramss.add( 0 , mBizId );
			String hqlDiagram = "from StatisticsDiagram where id = ? and isEnable = 1";
		
			StatisticsDiagram statisticsDiagram = (StatisticsDiagram) this.queryHql(hqlDiagram, paramss);
			if( statisticsDiagram != null ){
				backList.add( statisticsDiagram );
			}
		}
		return backList;
	}
	
	/**
	 * 根据视图Id找到视图对应的度量
	 * @param diagramId
	 * @return
	 */
	public List getMeasureByDiagramId( String diagramId ){
		List params = new ArrayList();
		params.add( 0, diagramId );
		// Measure ids come back in the measureIndex order stored by saveMeasureDiagram, and each
		// is then loaded by its own query, so a diagram with n measures costs n + 1 queries.
		String hql = "select measureId from DiagramMeasure where diagramId = ? order by measureIndex asc";
		List<String> list =  this.queryListHql(hql, params);
		List<Measure> measureList = new ArrayList();
		for( int i = 0 ; i < list.size() ; i ++ ){
			String measureId = list.get(i);
			String hql1 = "from Measure where id = ?";
			List measureParams = new ArrayList();
			measureParams.add( 0 , measureId );
			Measure measure = (Measure) this.queryHql(hql1, measureParams);
			measureList.add( measure );
		}
		return measureList;
	}
	
	/**
	 * 根据过滤条件获取度量集合
	 * @param filter 过滤条件
	 * @param templateId 所属模板ID
	 * @return
	 */
	public List<Measure> getMeasureList( String filter , String templateId){
		// The filter is appended verbatim after the template condition, so it must begin with a
		// connective such as " and ..." or with an " order by" clause; a null or blank filter is
		// ignored.
		String hql = "from Measure where 1=1 and templateId = ?";
		List params = new ArrayList();
		params.add( 0 , templateId );
		if( filter != null && filter.trim().length() > 0 ){
			hql = hql + filter;
		}
		return queryListHql(hql, params);
	}
	
	/**
	 * 保存或更新度量集合
	 * @param measure
	 * @param type
	 */
	public void saveOrUpdateMeasure( Measure measure , String type ){
		// The type argument is not read; saveOrUpdate alone decides between insert and update.
		Session session = this.getSession();
		session.saveOrUpdate( measure );
	}
	
	/**
	 * 验证度量名称是否存在；
	 * @param name
	 * @param id
	 * @param templateId
	 * @return
	 */
	public String validataMeasureName( String name , String id , String templateId ){
		// The name is free ("true") when no other measure of the same template uses it; id != ?
		// leaves out the measure being edited, so for a new measure the caller passes an id that
		// matches no row.
		String hql = "select count(name) from Measure where name = ? and id != ? and templateId = ?";
		List params = new ArrayList();
		params.add( 0 , name );
		params.add( 1 , id );
		params.add( 2 , templateId );
		int count = Integer.parseInt( queryHql(hql, params).toString() );
		String flag = "false";
		if( count == 0 ){
			flag = "true";
		}
		return flag;
	}
	
	/**
	 * 根据表单mid获取对应的表名
	 * @param formId
	 * @return
	 */
	public String getTableNameByMid( String formId ){
		List params = new ArrayList();
		String hql = "select tableName from EntityInfo where mid = ?";
		params.add( 0 , formId );
		// This is the same EntityInfo lookup that createStatisticModel uses to fill the diagram's
		// main table.
		String tableName = (String) this.queryHql(hql, params);
		
		return tableName;
	}
	
	/**
	 * 根据度量ID查询度量对象
	 * @param id
	 * @return
	 */
	public Measure queryMeasure( String id ){
		List params = new ArrayList();
		String hql = "from Measure where id = ?";
		params.add(0, id );
		return (Measure) this.queryHql(hql, params);
	}
	
	/**
	 * 验证要删除的度量是否被使用
	 * @param ids
	 * @return
	 */
	public String validataMeasureUse( String ids ){
		// Stops at the first id still linked to any diagram and returns "false"; "true" means none
		// of the ids appear in DiagramMeasure. One list is reused by putting the current id at
		// position 0 and removing it after each check.
		String[] idStr = ids.split(",");
		String hql = "select count(id) from DiagramMeasure where measureId = ?";
		List params = new ArrayList();
		for( String id : idStr ){
			params.add( 0 , id );
			Integer count = Integer.parseInt( this.queryHql(hql, params).toString() );
			if( count != 0 ){
				return "false";
			}
			params.remove( 0 );
		}
		return "true";
	}
	
	/**
	 * 删除度量
	 * @param ids
	 */
	public void deleteMeasure( String ids){
		// For each comma-separated id, deletes the measure and then the DiagramMeasure rows that
		// point to it.
		String[] idStr = ids.split(",");
		String hql = "delete from Measure where id = ?";
		String hql1 = "delete from DiagramMeasure where measureId = ?";
		List params = new ArrayList();
		for( String id : idStr ){
			params.add( 0 , id );
			this.updateHql(hql, params);
			this.updateHql(hql1, params);
			params.remove( 0 );
		}
	}
	
	/**
	 * 根据实体id获取实体对象
	 * @param id
	 * @return
	 */
	public EntityProperty getEntityProById( String id ){
		List params = new ArrayList();
		// Matches on the property's mid column.
		String hql = "from EntityProperty where mid = ?";
		params.add( 0 , id );
		EntityProperty entityProperty = (EntityProperty) this.queryHql(hql, params);
		
		return entityProperty;
	}
	
	/**
	 * 根据实体获取对应的表名称
	 * @param entity
	 * @return
	 */
	public String getTableName( String entity ){
		String hql = "select tableName from EntityInfo where entity = ?";
		List params = new ArrayList();
		params.add( 0 , entity );
		// Unlike getTableNameByMid, the result is turned into text with toString rather than cast.
		return this.queryHql(hql, params).toString();
	}
	
	/**
	 * 根据表单、模板的mid和查询条件(or 或者 and的连接条件)获取其对于的字段集合
	 * @param formId
	 * @param filter
	 * @return
	 */
	public List<EntityProperty> getEntityProIdList( String formId , String filter ){
		// mid like formId% matches the form's own entity and every entity whose mid begins with
		// it. Only properties that are columns (isCol = 1) are kept, the mBizId and lockUser
		// columns are left out, and any filter is appended after these conditions.
		String hql = "from EntityProperty where entityUuid = any (select uuid from EntityInfo where mid like ?) and isCol = 1 and mid != 'mBizId' and mid != 'lockUser'";
		List params = new ArrayList();
		params.add( 0 , formId + "%" );
		if( filter != null && filter.trim().length() > 0 ){
			hql = hql + filter;
		}
		return this.queryListHql(hql, params);
	}
	
	/**
	 * 根据条件查询维度集合
	 * @param filter
	 * @return
	 */
	public List<Dimension> getDimensionList( String filter , String diagramId ){
		List params = new ArrayList();
		// The filter is appended after the diagram condition and must start with a connective;
		// binding the diagram id after the string is built works because the filter adds no
		// placeholder.
		String hql = "from Dimension where diagramId = ? ";
		
		if( filter != null && filter.trim().length() > 0 ){
			hql = hql + filter;
		}
		params.add( 0 , diagramId);
		return this.queryListHql(hql, params);
	}
	
	/**
	 * 根据id获取维度
	 * @param id
	 * @return
	 */
	public Dimension queryDimension( String id ){
		List params = new ArrayList();
		String hql = "from Dimension where id = ?";
		params.add( 0, id );
		return (Dimension) this.queryHql(hql, params);
	}
	
	/**
	 *验证维度名称(名称校验规则可以与度量的名称验证规则不一致)
	 * @param name
	 * @param id
	 * @return
	 */
	public String validataDimensionName( String name , String id ){
		// Unlike measure names, dimension names are checked across all diagrams and templates;
		// only the dimension's own id is excluded.
		String hql = "select count(name) from Dimension where name = ? and id != ?";
		List params = new ArrayList();
		params.add( 0 , name );
		params.add( 1 , id );
		
		int count = Integer.parseInt( this.queryHql(hql, params).toString() );
		String flag = "false";
		if( count == 0 ){
			flag = "true";
		}
		
		return flag;
	}
	
	/**
	 * Always returns "true"; exceptions from saveOrUpdate propagate to the caller.
	 */
	public String saveOrUpdateDimension( Dimension dimension , String type ){
		Session session = this.getSession();
		session.saveOrUpdate( dimension );
		
		return "true";
	}
	
	/**
	 * 删除维度的同时以及时删除维度下面的分级
	 * @param ids
	 */
	public void deleteDimension( String ids ){
		String[] idStr = ids.split(",");
		// Subitems are deleted before items because the subitem statement finds its rows through
		// DimensionItem; deleting items first would leave the subselect empty and the subitems in
		// place.
		String hql = "delete from Dimension where id = ?";
		String hqlItem = "delete from DimensionItem where dimensionId = ?";
		String hqlSubitem = "delete from DimensionSubitem where dimensionItemId in (select id from DimensionItem where dimensionId = ?)";
		List params = new ArrayList();
		for( String id : idStr ){
			params.add( 0 , id );
			this.updateHql(hql, params);
			this.updateHql(hqlSubitem, params);
			this.updateHql(hqlItem, params);
			params.remove( 0 );
		}
	}
	
	/**
	 * 根据维度ID获取对应的分级集合
	 * @param dimensionId
	 * @return
	 */
	public List<DimensionItem> getDimensionItemList( String dimensionId ){
		// Items come back in itemIndex order, the value kept by saveOrUpdateDimensionItem and
		// updateDimensionItemIndex.
		List params = new ArrayList();
		String hql = "from DimensionItem where dimensionId = ? order by itemIndex asc";
		params.add( 0, dimensionId );
		return this.queryListHql(hql, params);
	}
	
	/**
	 * 根据分级ID获取分级对象
	 * @param id
	 * @return
	 */
	public DimensionItem queryDimensionItem( String id ){
		List params = new ArrayList();
		String hql = "from DimensionItem where id = ?";
		params.add( 0, id );
		return (DimensionItem) this.queryHql(hql, params);
	}
	
	/**
	 *验证同一维度下分级名称是否重复
	 * @param name
	 * @param id
	 * @param dimensionId
	 * @return
	 */
	public String validataDimensionItemName( String name , String id , String dimensionId){
		// Item names only have to be unique within one dimension, leaving out the item being
		// edited.
		String hql = "select count(name) from DimensionItem where name = ? and id != ? and dimensionId = ?";
		List params = new ArrayList();
		params.add( 0 , name );
		params.add( 1 , id );
		params.add( 2 , dimensionId );
		
		int count = Integer.parseInt( this.queryHql(hql, params).toString() );
		String flag = "false";
		if( count == 0 ){
			flag = "true";
		}
		
		return flag;
	}
	
	/**
	 * 保存或更新一对多分级
	 */
	public String saveOrUpdateDimensionItem( DimensionItem deminsionItem , String type ){
		Session session = this.getSession();
		// Only on "add" is the item put after its siblings: itemIndex becomes the dimension's
		// maximum plus one, so 3 gives 4, or 0 for the first item. On update the object keeps the
		// index it carries.
		if( type.equals("add") ){
			String dimensionId = deminsionItem.getDimensionId();
			String hql = "select max(itemIndex) from DimensionItem where dimensionId = ?";
			List param = new ArrayList();
			param.add( dimensionId );
			Object queryHql = this.queryHql(hql,param);
			
			if( queryHql != null && queryHql.toString().trim().length() != 0  ){//若存在max系统分配的itemIndex的值
				int index = Integer.parseInt( queryHql.toString() );
				deminsionItem.setItemIndex( index + 1 );
			}else{
				deminsionItem.setItemIndex( 0 );
			}
		}
		
		session.saveOrUpdate( deminsionItem );
		return "true";
	}
	
	/**
	 * 分级排序
	 * @param dimensionItemIds
	 * @return
	 */
	public String updateDimensionItemIndex( String dimensionItemIds ){
		this.getSession();
		String flag = "true";
		// Each item gets its position in the comma-separated list as itemIndex, so "b,a,c" stores
		// b=0, a=1, c=2. An exception stops the loop and yields "false".
		String[] dimensionItemIdArr = dimensionItemIds.split(",");
		try{
			for( int i = 0 ; i < dimensionItemIdArr.length ; i ++ ){
				List params = new ArrayList();
				params.add(0, i );
				params.add( 1, dimensionItemIdArr[i] );
				String hql = "update DimensionItem set itemIndex = ? where id = ?";
				this.updateHql(hql, params);
			}
		}catch( Exception e ){
			//排序发生异常，将flag置为false
			flag = "false";
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 删除分级
	 * @param ids
	 */
	public void deleteDimensionItem( String ids ){
		// Subitems are removed by their dimensionItemId directly, so unlike deleteDimension the
		// two statements do not depend on each other's order.
		String[] idStr = ids.split(",");
		String hql = "delete from DimensionItem where id = ?";
		String hql1 = "delete from DimensionSubitem where dimensionItemId = ?";
		List params = new ArrayList();
		for( String id : idStr ){
			params.add( 0 , id );
			this.updateHql(hql, params);
			this.updateHql(hql1, params);
			params.remove( 0 );
		}
	}
	
	
	/**
	 * 根据子项id查询子项对象
	 * @param id
	 * @return
	 */
	public DimensionSubitem queryDimensionSubitem( String id ){
		List params = new ArrayList();
		String hql = "from DimensionSubitem where id = ?";
		params.add( 0 , id );
		
		DimensionSubitem dimensionSubitem = (DimensionSubitem) this.queryHql(hql, params);
		
		return dimensionSubitem;
	}
	
	/**
	 * 验证子项名称是否重复；
	 * @param name
	 * @param id
	 * @return
	 */
	public String validataDimensionSubitemName( String name , String id ){
		// Subitem names are checked across all items and dimensions, leaving out the subitem being
		// edited.
		String hql = "select count(name) from DimensionSubitem where name = ? and id != ?";
		List params = new ArrayList();
		params.add( 0 , name );
		params.add( 1 , id );
		int count = Integer.parseInt( this.queryHql(hql, params).toString() );
		String flag = "false";
		if( count == 0 ){
			flag = "true";
		}
		return flag;
	}
	
	/**
	 * 保存或更新子项
	 * @param dimensionSubitem
	 * @param type
	 * @return
	 */
	public String saveOrUpdateDimensionSubitem( DimensionSubitem dimensionSubitem, String type ){
		String flag = "true";
		try{
			// As with items, "add" puts the subitem after its siblings with the item's maximum
			// subitemIndex plus one, or 0 when it has none; any failure, the index query included,
			// is reported as "false".
			if( type.equals("add") ){
				String dimensionItemId = dimensionSubitem.getDimensionItemId();
				String hql = "select max(subitemIndex) from DimensionSubitem where dimensionItemId = ?";
				List param = new ArrayList();
				param.add( dimensionItemId );
				Object queryHql = this.queryHql(hql,param);
				
				if( queryHql != null && queryHql.toString().trim().length() != 0  ){//若存在max系统分配的subitemIndex的值
					int index = Integer.parseInt( queryHql.toString() );
					dimensionSubitem.setSubitemIndex( index + 1 );
				}else{
					dimensionSubitem.setSubitemIndex( 0 );
				}
			}
			Session session = this.getSession();
			session.saveOrUpdate( dimensionSubitem );
			
		}catch( Exception e ){
			e.printStackTrace();
			flag = "false";
		}
		return flag;
	}
	
	/**
	 * 删除子项
	 * @param ids
	 */
	public String deleteDimensionSubitem( String ids ){
		// Failure is reported as "error", not "false", so callers must compare against that
		// string.
		String flag = "true";
		try{
			String[] idStr = ids.split(",");
			String hql = "delete from DimensionSubitem where id = ?";//删除对应的子项
			List params = new ArrayList();
			for( String id : idStr ){
				params.add( 0 , id );
				this.updateHql(hql, params);
				params.remove( 0 );
			}
			
		}catch( Exception e ){
			e.printStackTrace();
			flag = "error";
		}
		
		return flag;
	}
	

	/**
	 * 根据分级id获取分级下面的所有子项
	 * @param dimensionItemId
	 * @return
	 */
	public List<DimensionSubitem> getDimensionSubitemList( String dimensionItemId ){
		List params = new ArrayList();
		// Subitems are ordered by subitemIndex, the value that moveDimensionSubitem swaps.
		String hql = "from DimensionSubitem where dimensionItemId = ? order by subitemIndex asc";
		params.add( 0, dimensionItemId );
		List<DimensionSubitem> list = this.queryListHql(hql, params);
		
		return list;
	}
	
	/**
	 * 拖拽排序子项，交换两个子项的排序值
	 * @param lastUuid
	 * @param nextUuid
	 */
	public void moveDimensionSubitem( String lastUuid , String nextUuid ){
		//先取开始位置子项的index，再取目标位置子项的index，然后互换
		String hql = "select subitemIndex from DimensionSubitem where id = ?";
		// Both indexes are read before either is written, because the first update would otherwise
		// overwrite a value still needed. Example: with lastUuid at 2 and nextUuid at 5, lastUuid
		// ends at 5 and nextUuid at 2.
		List params1 = new ArrayList();
		params1.add( 0 , lastUuid );
		Integer queryLast = Integer.parseInt( this.queryHql(hql, params1).toString() );
		List params2 = new ArrayList();
		params2.add( 0 , nextUuid );
		Integer queryNext = Integer.parseInt( this.queryHql(hql, params2).toString() );
		
		String hqlUpdate = "update DimensionSubitem set subitemIndex = ? where id = ?";
		//把查询到的开始位置的排序赋给目标位置的子项
		List params3 = new ArrayList();
		params3.add(0, queryLast );
		params3.add(1, nextUuid );
		this.updateHql(hqlUpdate, params3);
		
		//把目标位置的子项的排序赋给现在的排序位置；
		List params4 = new ArrayList();
		params4.add(0, queryNext );
		params4.add(1, lastUuid );
		this.updateHql(hqlUpdate, params4);
	}
	
	/**
	 * 根据模板ID获取最新的FTID
	 * @param fdid
	 * @return
	 */
	public String getLatestFTIDByFDID( String fdid ){
		// A configured schema becomes a qualifier with a trailing dot, so APP becomes APP., while
		// a null or blank schema leaves table names unqualified.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		MFormProperties formProperties = MFormContext.getFormProperties();
		
		String schema = formProperties.getSchema();
		if( schema != null && schema.trim().length() > 0 ){
			schema = schema + ".";
		}else{
			schema = "";
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append( "SELECT M_FTID FROM " + schema + "MF_TMPL_FORM WHERE " );//查询模板ID
		// The subquery picks the highest M_VERSION for the same tenant and id, so the outer query
		// returns the M_FTID of the latest version; tenant id and fdid are each bound twice, in
		// placeholder order.
		sql.append( " M_TENANT_ID=? AND M_ID = ? " );
		sql.append( " AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + schema + "MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )" );
		String ftid = (String) dataService.querySqlValue( sql.toString() , new Object[]{MFormContext.getTenantId(),fdid,MFormContext.getTenantId(),fdid}, null);
		
		return ftid;
	}
	
	
}
