package com.mobile.clientupdate.b;

import com.mobile.log.Logger;

public abstract class UpdateProvider {

    /**
     * Held statically; stays null until setInstance receives a non-null provider.
     */
    private static UpdateProvider instance;

    /**
     * 设置UpdateProvider实例
     * */
    public static void setInstance(UpdateProvider updater) {
        // A null argument is ignored, so an installed provider cannot be cleared.
        if (updater != null) {
            instance = updater;
        }
    }

    /**
     * 获取UpdateProvider实例
     * 如果没有设置对应的类，返回一个默认的什么都不做的类
     * */
    public static UpdateProvider getInstance() {
        // The fallback is not cached: each call without an installed provider returns a fresh
        // instance.
        return UpdateProvider.instance == null ? new DefaultUpdateProvider()
                : UpdateProvider.instance;
    }

    /**
     * 返回产品专用的更新渠道参数，没有时返回null
     */
    public abstract String getChannel();

    /**
     * 返回当前产品线是否提供更新功能，默认返回false
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * Tells the installed provider that the client update changed: download progress, a finished
     * download, or a downloaded package waiting to be installed.
     */
    public static void notifyUpdate() {
        getInstance().onUpdate();
    }

    /**
     * Called through notifyUpdate; a product that shows the update state overrides it. The
     * default only logs.
     */
    public void onUpdate() {
        Logger.debug("UpdateProvider", "client update changed");
    }

}
