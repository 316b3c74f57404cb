/*
 * Plain holder of upgrade fields. Version and paths are strings, while flags and sizes are ints.
 */
package cn.evrolin.tujing.bean;

/**
 * 版本更新类
 *
 */
public class UpgradeBean {
	public int id;
	public int type;
	public String version;
	public String content;
	public String app_path;
	public int ismust;
	public int totalsize;
	public String created_at;
	
}
