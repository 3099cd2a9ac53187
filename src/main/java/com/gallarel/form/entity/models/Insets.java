package com.gallarel.form.entity.models;

import java.io.Serializable;

/**
 * 上/下/左/右边界值类
 */
public class Insets
		implements
		Cloneable,
		Serializable {

	/**
	 * 上边距
	 */
	public int top;
	/**
	 * 左边距
	 */
	public int left;
	/**
	 * 下边距
	 */
	public int bottom;
	/**
	 * 右边距
	 */
	public int right;

	static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 */
	public Insets() {
		// EMPTY
	}

	/**
	 * 按照指定边界值构造边距对象
	 * 
	 * @param insets
	 *            指定边界值
	 */
	public Insets(Insets insets) {
		// Copies the four values, so later changes to either object stay separate.
		this(insets.top, insets.left, insets.bottom, insets.right);
	}

	/**
	 * 按照指定边框值构造边距对象
	 * 
	 * @param all
	 *            上,下,左,右边距
	 */
	public Insets(int all) {
		this(all, all, all, all);
	}

	/**
	 * 构造边距
	 * 
	 * @param top
	 *            上边距
	 * @param left
	 *            左边距
	 * @param bottom
	 *            下边距
	 * @param right
	 *            右边距
	 */
	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * 按照指定边界值更新边界对象这是一个自身成员更新依据<code>insets</code>的边界值
	 * 
	 * @param insets
	 *            指定的边界值
	 * @return 返回当前对象将方便实现多级调用
	 */
	public Insets add(Insets insets) {
		// Changes this object in place; use getAdded to keep it unchanged.
		this.top += insets.top;
		this.bottom += insets.bottom;
		this.left += insets.left;
		this.right += insets.right;
		return this;
	}

	/**
	 * 重写Object的equals方法
	 * 
	 * @param obj
	 *            待对比的对象
	 * @return 返回对象中的边界值是否相同
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Insets) {
			Insets insets = (Insets) obj;
			if ((insets.top == top) && (insets.bottom == bottom)
					&& (insets.left == left) && (insets.right == right))

				return true;
			return false;
		}
		return false;
	}

	/**
	 * 按照总和返回新的边界对象
	 * 
	 * @param insets
	 *            指定边界值
	 * @return 新的边界对象，即总和
	 */
	public Insets getAdded(Insets insets) {
		// Works on a copy, so neither operand changes.
		return (new Insets(this)).add(insets);
	}

	/**
	 * <code>top</code>与<code>bottom</code>值的和
	 * 
	 * @return 返回<code>top</code>与<code>bottom</code>值的和
	 */
	public int getHeight() {
		// Sum of the vertical edges, e.g. top 2 and bottom 3 give 5.
		return top + bottom;
	}

	/**
	 * 返回当前边界对象转置后的副本
	 * 
	 * @return 转置的新边界对象
	 */
	public Insets getTransposed() {
		return (new Insets(this)).transpose();
	}

	/**
	 * <code>left</code>与<code>right</code>值的和
	 * 
	 * @return 返回<code>left</code>与<code>right</code>值的和
	 */
	public int getWidth() {
		return left + right;
	}

	/**
	 * 返回当前Insets对象的散列值(不唯一,与属性有关)
	 * 
	 * @return 散列值
	 */
	@Override
	public int hashCode() {
		// Built only from the four fields that equals compares, so equal objects hash alike.
		return (top * 7) + (left * 2) + (bottom * 31) + (right * 37);
	}

	/**
	 * 检测当前的边界对象属性是否全部为0
	 * 
	 * @return 如果各边界值全部为0，则返回真；否则，返回假
	 */
	public boolean isEmpty() {
		if ((left == 0) && (right == 0) && (top == 0) && (bottom == 0))
			return true;
		return false;
	}

	/**
	 * 根据Insets对象的各属性值来返回其<code>String</code>值
	 * 
	 * @return 当前对象的<code>String</code>值
	 */
	@Override
	public String toString() {
		return "Insets(t=" + top
				+ ", l=" + left + ", b=" + bottom
				+ ", r=" + right + ")";
	}

	/**
	 * 交换top与left、right与bottom的值
	 * 
	 * @return 转置后的当前边界对象
	 */
	public Insets transpose() {
		// Swaps top with left and bottom with right, e.g. (t=1,l=2,b=3,r=4) becomes
		// (t=2,l=1,b=4,r=3).
		int tempLeftTop = top;
		top = left;
		left = tempLeftTop;
		int tempRightBottom = right;
		right = bottom;
		bottom = tempRightBottom;
		return this;
	}

}
