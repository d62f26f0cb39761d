/*
 * Unchecked exception that carries a numeric code, the caller's message and an optional extra
 * string, alongside the formatted message it passes to RuntimeException.
 */
package cn.m4399.operate;

public class RpcException extends RuntimeException {
    private static final long serialVersionUID = -2875437994101380406L;

    private int code;
    private String message;
    private String extra;

    public RpcException(Integer code, String msg) {
        super(buildMessage(code, msg));
        this.code = code;
        this.message = msg;
    }

    public RpcException(Integer code, String msg, Throwable ex) {
        super(buildMessage(code, msg), ex);
        this.code = code;
        this.message = msg;
    }

    public RpcException(Integer code, Throwable ex) {
        // Here the message field stays null, so getErrorMessage returns null while getMessage is
        // taken from the cause.
        super(ex);
        this.code = code;
    }

    public RpcException(String detailMessage) {
        super(detailMessage);
        this.code = 0;
        this.message = detailMessage;
    }

    /**
     * For code 404 and msg "timeout" this gives "RPCException: [404] : timeout". A null code drops
     * the brackets, and a null msg leaves the text ending in " : ".
     */
    public static String buildMessage(Integer code, String msg) {
        StringBuilder str = new StringBuilder();
        str.append("RPCException: ");
        if (code != null) {
            str.append("[").append(code).append("]");
        }
        str.append(" : ");
        if (msg != null) {
            str.append(msg);
        }
        return str.toString();
    }

    public int getCode() {
        return code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }
}
