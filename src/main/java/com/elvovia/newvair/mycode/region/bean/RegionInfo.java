/*
 * Mutable holder for one region row: id, parent id, name, type and a list string, all filled
 * through setters. Only the list can be read back, and toString shows only the name.
 */
package com.elvovia.newvair.mycode.region.bean;

public class RegionInfo {

	private int id;
	private int parent;
	private String name;
	private int type;
	private String list;

	public String getList() {
		return list;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setList(String list) {
		this.list = list;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "RegionInfo [" + "name=" + name + "]";

	}
}
