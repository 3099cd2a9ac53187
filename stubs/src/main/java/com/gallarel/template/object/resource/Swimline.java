/* Stand-in for the workflow engine's process definitions (Swimline), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.resource;

import java.io.Serializable;

public class Swimline implements Serializable {

    private String id;
    private String name;
    private OrienType orienType = OrienType.HORIZONTAL;
    private int x;
    private int y;
    private int width;
    private int height;

    public Swimline() {
    }

    public Swimline(String id, String name) {
        this.id = id;
        this.name = name;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public OrienType getOrienType() {
        return orienType;
    }

    public void setOrienType(OrienType orienType) {
        this.orienType = orienType;
    }


    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }


    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }



    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
