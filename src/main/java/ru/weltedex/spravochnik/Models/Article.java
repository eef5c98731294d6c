/*
 * Immutable holder for a post's title, preview text and permalink.
 */
package ru.weltedex.spravochnik.Models;

public class Article {
	
	private String post_title;
	private String preview;
	private String permalink;
	
	/**
	 * Each argument is trimmed once here, so getters return the trimmed text; a null argument
	 * throws NullPointerException.
	 */
	public Article(String post_title, String preview, String permalink) {
		this.post_title = post_title.trim();
		this.preview = preview.trim();
		this.permalink = permalink.trim();
	}

	public String getPermalink() {
		return permalink;
	}

	public String getPreview() {
		return preview;
	}

	public String getPost_title() {
		return this.post_title;
	}
			
}
