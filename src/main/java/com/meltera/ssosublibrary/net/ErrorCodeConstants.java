/*
 * Pairs each errorNum the server sends with the code handed to callbacks; getValue scans the
 * constants in order and falls back to UnknownError.
 */
package com.meltera.ssosublibrary.net;

public enum ErrorCodeConstants {
    Success(0, 0),
    TokenError(301, 102),
    RpUserNotBelongHost(302, 103),
    ServerError(303, 104),
    FacetIdError(305, 106),
    /**
     * Shares code 111 with UnknownError, so callbacks cannot tell these two apart.
     */
    NetworkError(398, 111),
    UnknownError(399, 111);

    public final int serverNumber;
    public final int errorCode;

    ErrorCodeConstants(int serverNumber, int errorCode) {
        this.serverNumber = serverNumber;
        this.errorCode = errorCode;
    }

    public static ErrorCodeConstants getValue(int value) {
        for (ErrorCodeConstants constants : ErrorCodeConstants.values()) {
            if (value == constants.serverNumber) {
                return constants;
            }
        }
        return UnknownError;
    }
}
