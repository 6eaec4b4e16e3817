package com.dorlevel.tx.demo.net;

/**
 * 异步过程结果监听器
 */
public interface OnEntityLoadCompleteListener<T> {
	/**
	 * 当异步执行完毕后返回结果时回调
	 */
	public void onEntityLoadComplete(Base entity);

	/**
	 * 当异步执行失败时回调
	 */
	public void onError();

	/**
	 * 当异步执行返回错误结果时回调
	 */
	public void onError(T entity);
}
