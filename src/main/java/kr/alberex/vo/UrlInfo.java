/*
 * Holds the pieces of server addresses: a scheme-and-host prefix fixed at class load, a script
 * directory, script file names and a photo folder.
 */
package kr.alberex.vo;

public class UrlInfo {

	private static final boolean SSL = true;
	private static final String DOMAINNAME = "m.printshop.example/";
	public static final String URL_HEADER = getHttp() + DOMAINNAME;
	
	public static final String API_DIRECTORY = "php/";
	
	public static final String ADD_CART = "add_cart.php";
	public static final String CART_LIST = "cart_list.php";
	public static final String CART_DELETE = "cart_delete.php";
	public static final String CART_LOG_DELETE = "cart_log_delete.php";
	public static final String CART_UPDATE = "update_cart.php";
	public static final String SAVE_CART = "save_cart.php";
	public static final String PHOTO_UPLOAD = "photo_upload.php";
	
	public static final String INSERT_ORDER = "insert_order.php";
	
	public static final String CART_UPLOAD_DIRECTORY = "cart_photo/";

	public static final String OPTION = "option.php";
	
	/**
	 * Returns only the scheme; the host is appended separately.
	 */
	private static final String getHttp(){
		String http = SSL ? "https://" : "http://";
		return http;
	}
	
	
}
