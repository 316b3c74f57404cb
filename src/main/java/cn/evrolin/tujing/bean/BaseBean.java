/*
 * Status, message and code fields shared by response beans. Code "0" means success to
 * StoreActivity.
 */
package cn.evrolin.tujing.bean;

import java.io.Serializable;

/**
 * 返回基础类
 *
 */
public class BaseBean implements Serializable{
	public String status;
	public String message;
	public String code;

}
