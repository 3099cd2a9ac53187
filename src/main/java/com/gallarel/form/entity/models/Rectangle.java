package com.gallarel.form.entity.models;

import java.io.Serializable;

/**
 * Place and size of a class figure in the ER diagram.
 */
public class Rectangle implements Cloneable, Serializable {

	public int x;

	public int y;

	public int width;

	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
