package com.velronor.miniGimbal;

/**
 * Label and drawable resource id for one cell of the main screen grid.
 */
public class MyGridDTO {
	String name;
	int imgeIcon;

	public MyGridDTO(String name, int imgeIcon) {
		this.name = name;
		this.imgeIcon = imgeIcon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImgeIcon(int imgeIcon) {
		this.imgeIcon = imgeIcon;
	}

	public int getImgeIcon() {
		return imgeIcon;
	}

}
