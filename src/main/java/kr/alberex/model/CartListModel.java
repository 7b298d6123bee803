/*
 * Plain holder for one cart group: the CartModel entries it contains, the group's cart number, and
 * its size, which is kept as a string rather than computed from the list.
 */
package kr.alberex.model;

import java.util.ArrayList;

public class CartListModel {

   /**
    * Stored and returned as the same reference, so changes made through getList also change this
    * model's list.
    */
   private ArrayList<CartModel> list;
   private String cart_num;
   private String cartGroupSize;
   
   public String getCart_num(){
	 return cart_num;   
   }
   
   public void setCart_num(String cart_num){
	   this.cart_num = cart_num;
   }
   
   public void setList(ArrayList<CartModel> list){
	   this.list = list;
   }
   
   public ArrayList<CartModel> getList(){
	   return list;
   }

public String getCartGroupSize() {
	return cartGroupSize;
}

public void setCartGroupSize(String cartGroupSize) {
	this.cartGroupSize = cartGroupSize;
}
   
}
