package com.brinovio.util.upload;

/**
 * 文件上传回调, 均在主线程调用
 */
public interface UpCallback {

	/** 开始上传, total为总字节数 */
	void doSize(long total);

	/** 上传中, sent为已发送字节数 */
	void doIng(long sent);

	/** 上传失败 */
	void doError(CharSequence msg);

	/** 上传成功(HTTP 200), body为服务器返回内容 */
	void doCompleted(String body);

	/** 已取消 */
	void doCanceled();
}
