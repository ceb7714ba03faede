/*
 * Callbacks through which GalleryPickActivity reports the picker's lifecycle and its result to the
 * caller.
 */
package com.nordenia.wlbmiddleware.photopicker.inter;

import java.util.List;

/**
 * 选择照片的结果:onStart打开时;onSuccess交回所拍或所选照片的路径;
 * onCancel未选就关闭;onError照片读取失败;onFinish关闭时(总会调用)
 */
public interface IHandlerCallBack {
	void onStart();

	void onSuccess(List<String> photoList);

	void onCancel();

	void onFinish();

	void onError();
}
