package com.valsatra.example;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A row of table BOOK; fail is no column: set, it makes the service throw after the insert.
 */
@XmlRootElement(name = "book")
public class Book {
	private Integer id;

	private String title;

	private Boolean fail;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getFail() {
		return fail;
	}

	public void setFail(Boolean fail) {
		this.fail = fail;
	}
}
