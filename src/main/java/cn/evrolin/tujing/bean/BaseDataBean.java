/*
 * Response whose data is a JSON string that callers parse again, for example into DataListBean.
 */
package cn.evrolin.tujing.bean;

/**
 * 返回基本的数据类型
 *
 */
public class BaseDataBean extends BaseBean {
	public String data;
}
