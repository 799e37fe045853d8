package com.mobile.clientupdate.d;

import com.mobile.clientupdate.model.UpdateInfo;

/**
 * 产生升级检查结果的回调接口。
 */
public interface UpdateCallback {
    /**
     * 通知升级检查的结果
     * 
     * @param info
     *            新版本的升级描述，可能为null
     * @param status
     *            升级检查的状态
     */
    public void onReceivedUpdate(UpdateInfo info, int status);
}
