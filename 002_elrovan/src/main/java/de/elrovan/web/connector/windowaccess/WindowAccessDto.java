/*
 * Bean with a single property. The no-argument constructor and the setter serve JSON mapping; the
 * other constructor sets the window id directly, and that id may be null.
 */
package de.elrovan.web.connector.windowaccess;

/**
 * An opened window, sent as JSON {"windowId": ...}.
 */
public class WindowAccessDto {

	private Integer windowId;

	public WindowAccessDto() {
	}

	public WindowAccessDto(final Integer windowId) {
		this.windowId = windowId;
	}

	public Integer getWindowId() {
		return this.windowId;
	}

	public void setWindowId(final Integer windowId) {
		this.windowId = windowId;
	}

	@Override
	public String toString() {
		return "WindowAccessDto{windowId=" + this.windowId + "}";
	}
}
