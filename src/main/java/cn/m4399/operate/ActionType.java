/*
 * Sorts a name into Call when it has text before a '(' and ActionCall can parse its arguments.
 */
package cn.m4399.operate;

/**
 * What an ActionCall's text names: a call written "name(args)", or None for anything else.
 */
public enum ActionType {
    None, Call;

    public static ActionType fromName(String name) {
        return name.indexOf('(') > 0 && ActionCall.parseArgs(name) != null ? Call : None;
    }
}
