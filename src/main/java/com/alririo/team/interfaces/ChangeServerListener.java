/*
 * Callback that ServersFragment invokes after a tap has set ServersUtils.SELECTED_SERVER.
 */
package com.alririo.team.interfaces;

public interface ChangeServerListener {

    void onServerChanged();

}
