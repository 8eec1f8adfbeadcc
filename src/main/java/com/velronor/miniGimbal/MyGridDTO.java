/*
 * Holds one grid cell's label and drawable resource id, as MainActivity builds them for
 * MyGridAdapter.
 */
package com.velronor.miniGimbal;

public class MyGridDTO {
	String name;
	int imageIcon;

	public MyGridDTO(String name, int imageIcon) {
		this.name = name;
		this.imageIcon = imageIcon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImageIcon(int imageIcon) {
		this.imageIcon = imageIcon;
	}

	public int getImageIcon() {
		return imageIcon;
	}

}
