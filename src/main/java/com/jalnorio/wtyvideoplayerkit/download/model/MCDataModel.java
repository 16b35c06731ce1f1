/*
 * Base for parsed models, each giving an id and building new instances from raw data.
 */
package com.jalnorio.wtyvideoplayerkit.download.model;

/**
 * 数据模型抽象接口.
 * 
 */
public abstract class MCDataModel {
	/**
	 * id 主键
	 */
	public abstract String getId();

	/**
	 * 数据模型构造方法.
	 * 
	 */
	public abstract MCDataModel modelWithData(Object data);

	public boolean isValidData(Object data) {
		return true;
	}
}
