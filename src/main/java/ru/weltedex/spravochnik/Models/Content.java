/*
 * Read-only record of one content item: numeric id, name, description, image marker string and its
 * Type category.
 */
package ru.weltedex.spravochnik.Models;

public class Content {
	
	private int id;
	/**
	 * These empty-string defaults are always replaced by the constructor's arguments, including
	 * null ones.
	 */
	private String name = "";
	private String description = "";
	private String isImage = "";
	private Type type;
	
	public Content(int id, String name, String description, String isImage, Type type) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.isImage = isImage;
		this.type = type;
	}
	
	public Type getType() {
		return type;
	}
	
	public String getIsImage() {
		return isImage;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}
	
	public int getId() {
		return id;
	}
	
}
