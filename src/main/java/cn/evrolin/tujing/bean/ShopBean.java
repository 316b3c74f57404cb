/*
 * Store record from the list API. StoreActivity will not delete a row whose type is "shop".
 */
package cn.evrolin.tujing.bean;

/**
 * 店铺类
 *
 */
public class ShopBean {
	public int id;
	public int user_id;
	public String type;
	public String shopname;
	public String openid;
	public String shoplogo;
	public String created_at;
	public String status;
	
}
