/*
 * Immutable result of a pre-login step: a code, a masked phone number, and an operator type that
 * the constructor maps from a string code to one of four constants.
 */
package cn.m4399.operate;

/**
 * 预登陆结果
 */
public class PreLoginStatus {
    public static final int TYPE_CM = 0;
    public static final int TYPE_CU = 1;
    public static final int TYPE_CT = 2;
    public static final int TYPE_OTHER = 3;

    public final long code;
    public final int operatorType;
    public final String desensitisedPhone;

    public PreLoginStatus(long code, String operatorType, String desensitisedPhone) {
        this.code = code;
        this.desensitisedPhone = desensitisedPhone;

        this.operatorType = parseOperatorType(operatorType);
    }

    /**
     * Matching is exact and case-sensitive: CM gives 0, CU gives 1, CT gives 2. Anything else,
     * including null or lowercase, gives TYPE_OTHER (3).
     */
    public static int parseOperatorType(String operatorType) {
        int type;
        if ("CM".equals(operatorType)) {
            type = TYPE_CM;
        } else if ("CU".equals(operatorType)) {
            type = TYPE_CU;
        } else if ("CT".equals(operatorType)) {
            type = TYPE_CT;
        } else {
            type = TYPE_OTHER;
        }
        return type;
    }

    public String getDesensitisedPhone() {
        return desensitisedPhone;
    }

    public int getOperatorType() {
        return operatorType;
    }

    @Override
    public String toString() {
        return "PreLoginStatus{" +
                "code=" + code +
                ", operatorType=" + operatorType +
                ", desensitisedPhone='" + desensitisedPhone + '\'' +
                '}';
    }

    public long getCode() {
        return code;
    }
}
