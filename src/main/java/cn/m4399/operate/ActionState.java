/*
 * Abstract base holding an action's done flag, which markDone sets and isDone reads, plus its
 * delegate.
 */
package cn.m4399.operate;

/**
 * 动作状态基类.
 */
public abstract class ActionState {
    public boolean done = false;
    public ActionDelegate delegate;

    public final ActionDelegate getDelegate() {
        return delegate;
    }

    public final void markDone() {
        this.done = true;
    }

    public final boolean isDone() {
        return done;
    }
}
