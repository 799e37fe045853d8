/*
 * Fallback that UpdateProvider.getInstance returns when no provider is set; it reports no channel.
 */
package com.mobile.clientupdate.b;

public class DefaultUpdateProvider extends UpdateProvider {

    @Override
    public String getChannel() {
        return null;
    }

}
