package com.calnolor.video.widgets;

/** One widget item: its name, its content (the command for the app) and its image URL. */
public class CMsgElement {

	private String name = null;
	private String content = null;
	private String image = null;

	public void SetElement(String name, String content, String image) {
		this.name = name;
		this.content = content;
		this.image = image;
	}

	public String getMsgName() {
		return name;
	}

	public String getMsgContent() {
		return content;
	}

	public String getMsgImage() {
		return image;
	}
}
