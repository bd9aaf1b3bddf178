/*
 * Mutable bean with two string properties, content and email. The getter and setter pairs let a
 * JSON mapper read and fill them.
 */
package de.elrovan.web.connector.bugreport;

/**
 * An error report as exchanged with the server (JSON {"content": ..., "email": ...}).
 */
public class ErrorReportDtoV1 {

	private String content;
	private String email;

	public String getContent() {
		return this.content;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}
}
