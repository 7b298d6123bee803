/*
 * Holds a photo's print option choices as ints, each 0 until set, through plain getters and
 * setters with no range checks. Its quantity is an int, whereas CartModel keeps its quantity as
 * text.
 */
package kr.alberex.model;

public class OptionModel {

	private int spec;
	private int quantity;
	private int delete;
	private int detail;
	private int paper;
	private int light;
	private int shot;

	public int getSpec() {
		return spec;
	}

	public void setSpec(int spec) {
		this.spec = spec;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getDetail() {
		return detail;
	}

	public void setDetail(int detail) {
		this.detail = detail;
	}

	public int getPaper() {
		return paper;
	}

	public void setPaper(int paper) {
		this.paper = paper;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getShot() {
		return shot;
	}

	public void setShot(int shot) {
		this.shot = shot;
	}

}
