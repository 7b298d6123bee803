/*
 * Holds one photo entry of a cart, all as text, with plain getters and setters and no checks. The
 * cart tests compare path with the gallery file's path. They fetch img as cart_photo/img.jpg from
 * the shop, and they read size and quantity as digit strings.
 */
package kr.alberex.model;

public class CartModel {

	private String id;
	private String img;
	private String path;
	private String size;
	private String quantity;
	/**
	 * The cart tests check option01, option02 and option03 as the paper, light and date-stamp
	 * choices.
	 */
	private String option01;
	private String option02;
	private String option03;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getOption01() {
		return option01;
	}

	public void setOption01(String option01) {
		this.option01 = option01;
	}

	public String getOption02() {
		return option02;
	}

	public void setOption02(String option02) {
		this.option02 = option02;
	}

	public String getOption03() {
		return option03;
	}

	public void setOption03(String option03) {
		this.option03 = option03;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
