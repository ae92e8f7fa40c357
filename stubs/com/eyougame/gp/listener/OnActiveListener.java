// Stand-in for the publisher's game SDK: the callback of the service info for a server and role.
package com.eyougame.gp.listener;

public interface OnActiveListener {
    void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
