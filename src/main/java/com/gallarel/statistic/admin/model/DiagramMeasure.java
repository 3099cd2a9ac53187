/*
 * Plain mutable bean with no logic of its own. Each setter stores its argument as given, with no
 * check. All four fields start out null, including the position, which is a nullable Integer
 * rather than an int.
 */
package com.gallarel.statistic.admin.model;

/**
 * Link between a statistics diagram and one of its measures (MS_DIAGRAM_MEASURE), in measureIndex order.
 */
public class DiagramMeasure {

    private String id;
    private String diagramId;
    private String measureId;
    /**
     * Position of the measure within its diagram. It stays null until it is set, so code that
     * sorts by it must handle null.
     */
    private Integer measureIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiagramId() {
        return diagramId;
    }

    public void setDiagramId(String diagramId) {
        this.diagramId = diagramId;
    }

    public String getMeasureId() {
        return measureId;
    }

    public void setMeasureId(String measureId) {
        this.measureId = measureId;
    }

    public Integer getMeasureIndex() {
        return measureIndex;
    }

    public void setMeasureIndex(Integer measureIndex) {
        this.measureIndex = measureIndex;
    }

}
