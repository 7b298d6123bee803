/*
 * Holds a single compile-time flag, isTest, which is set to false.
 */
package kr.alberex.vo;

public class Constant {

	public static final boolean isTest = false;
	
}
