/*
 * Immutable value of four strings; the no-argument constructor fills all of them with empty
 * strings, not null.
 */
package cn.m4399.operate;

/**
 * The signed-in user as the game sees it (OperateCenter hands it to the listeners). An empty User
 * stands for no user.
 */
public class User {
    private final String uid;
    private final String name;
    private final String nick;
    private final String state;

    public User() {
        this("", "", "", "");
    }

    public User(String uid, String name, String nick, String state) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    /** The login state token the game server verifies. */
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        // state is left out of this text, so logging a User does not print the login token.
        return "User{uid='" + uid + "', name='" + name + "', nick='" + nick + "'}";
    }
}
