/*
 * Plain holder pairing a directory name with an image directory path for photo selection.
 */
package kr.alberex.model;

public class SelectPhotoModel {
	private String dirName;
	private String imgDir;

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getDirName() {
		return dirName;
	}

	public void setImgDir(String imgDir) {
		this.imgDir = imgDir;
	}

	public String getImgDir() {
		return imgDir;
	}

}
