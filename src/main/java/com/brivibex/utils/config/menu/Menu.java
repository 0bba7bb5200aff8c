package com.brivibex.utils.config.menu;

import com.brivibex.objects.MSFObject;

/**
 * One menu entry of the menu config: its code, parent code and display order.
 */
public class Menu extends MSFObject {
	
	private String code;
	/**
	 * The test data gives ROOT as the parent of top entries.
	 */
	private String parentCode;
	/**
	 * An int, so a NULL display_order loads as 0.
	 */
	private int displayOrder;
	
	public String getCode() {
		return code;
	}
	public String getParentCode() {
		return parentCode;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
}
