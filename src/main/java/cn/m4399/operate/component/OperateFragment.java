/*
 * Base fragment that gives subclasses the shared AppContext singleton and its current user info,
 * through two final getters.
 */
package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsFragment;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.UserInfo2;

public abstract class OperateFragment extends AbsFragment {

    public final AppContext getOperateCore() {
        return AppContext.getInstance();
    }

    public final UserInfo2 getOperateState() {
        return getOperateCore().getUserInfo();
    }
}
